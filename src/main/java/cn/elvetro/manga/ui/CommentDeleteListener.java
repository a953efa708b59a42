package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.ReportTask;
import cn.elvetro.manga.logic.UserManager;

/**
 * The comment menu's one option: the author deletes the comment, anyone else reports it.
 */
class CommentDeleteListener implements DialogInterface.OnClickListener {
    final ViewMangaCommentList commentList;
    final CommentItem comment;

    CommentDeleteListener(ViewMangaCommentList commentList, CommentItem comment) {
        this.commentList = commentList;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != 0) {
            return;
        }
        if (UserManager.getInstance().isLoginValid()
                && UserManager.getInstance().getUser().getUserId() == comment.userId) {
            ViewMangaCommentList.loadCommentPage(commentList, comment.disId);
        } else {
            new ReportTask(1, commentList.mangaId, comment.disId).executeOnThreadPool();
            Toast.makeText(commentList.getContext(), R.string.msg_manga_report_comment_hint, Toast.LENGTH_SHORT).show();
        }
    }
}
