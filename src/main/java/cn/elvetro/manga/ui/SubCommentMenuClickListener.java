package cn.elvetro.manga.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.ReportTask;
import cn.elvetro.manga.logic.UserManager;

/**
 * The reply menu: option 0 copies the text, option 1 deletes your own reply or otherwise reports
 * it against the topic comment.
 */
class SubCommentMenuClickListener implements DialogInterface.OnClickListener {
    final ViewSubCommentList commentList;
    final int index;
    final CommentItem comment;

    SubCommentMenuClickListener(ViewSubCommentList commentList, int index, CommentItem comment) {
        this.commentList = commentList;
        this.index = index;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = commentList.getContext();
        switch (which) {
            case 0:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, comment.text));
                Toast.makeText(context, R.string.comment_copied, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                if (UserManager.getInstance().isLoginValid()
                        && UserManager.getInstance().getUser().getUid() == comment.userId) {
                    commentList.deleteComment(comment);
                } else {
                    new ReportTask(2, commentList.parentCid, comment.disId).executeOnThreadPool();
                    Toast.makeText(context, R.string.msg_manga_report_comment_hint, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
