/*
 * Handles the first item of a main comment's menu; any other item is ignored. If the logged-in
 * user wrote the comment, it starts the deletion task through
 * HDViewMangaMainCommentList.startTask. Otherwise it sends a type-1 report for the manga id and
 * comment id on the thread pool and shows a hint toast.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.ReportTask;
import cn.elvetro.manga.logic.UserManager;

import com.huawei.android.hms.base.R;

class MangaCommentDeleteListener implements DialogInterface.OnClickListener {

	final HDViewMangaMainCommentList commentList;
	final CommentItem comment;
	
	MangaCommentDeleteListener(HDViewMangaMainCommentList owner, CommentItem comment) {
		this.commentList = owner; 
		this.comment = comment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != 0) {
			return;
		}
		
		// Ownership needs both a valid login and a matching user id. Anyone else, including a
		// logged-out user, reports the comment instead.
		if (UserManager.getInstance().isLoginValid() 
		&& UserManager.getInstance().getUser().getUserId() == comment.userId) {
			HDViewMangaMainCommentList.startTask(commentList, this.comment.disId);
		} else {
			ReportTask task = new ReportTask(1, commentList.getMid(), comment.disId);
			task.executeOnThreadPool();
		
			Toast.makeText(commentList.getContext(), R.string.msg_manga_report_comment_hint , Toast.LENGTH_SHORT).show();
		}
	}
}
