package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a comment of a ViewUserCommentList opens its replies.
 */
class CommentItemClickListener implements AdapterView.OnItemClickListener {
	final ViewUserCommentList list;

	CommentItemClickListener(ViewUserCommentList list) {
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewUserCommentList.openSubComment(list, position);
	}
}
