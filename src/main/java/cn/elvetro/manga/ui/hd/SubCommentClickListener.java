/*
 * Handles a sub-comment's menu. Item 0 opens a reply through the FragmentSubCommentList callback
 * when a callback is set and checkAccess passes. Item 1 deletes the comment if the logged-in user
 * wrote it; otherwise it sends a type-2 report against the parent comment id with the comment id,
 * then shows a hint toast. Other items do nothing.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.ReportTask;
import cn.elvetro.manga.logic.UserManager;

import com.huawei.android.hms.base.R;

class SubCommentClickListener implements DialogInterface.OnClickListener {

	final HDViewMangaSubCommentList commentList;
	final CommentItem comment;
	
	SubCommentClickListener(HDViewMangaSubCommentList owner, CommentItem comment) {
		this.commentList = owner; 
		this.comment = comment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
		case 0:
			// checkAccess runs only when a callback exists, and a failed check leaves the reply
			// unopened.
			if (commentList.callback != null && commentList.checkAccess()) {						
				((FragmentSubCommentList) commentList.callback).onReplyItemClicked(comment);
			}
			break;
		case 1:
			if (UserManager.getInstance().isLoginValid()
			&& UserManager.getInstance().getUser().getUserId() == comment.userId) {
				commentList.deleteComment(comment);
			} else {
				ReportTask task = new ReportTask(2, commentList.parentCid, comment.disId);
				task.executeOnThreadPool();
			
				Toast.makeText(commentList.getContext(), R.string.msg_manga_report_comment_hint , Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
