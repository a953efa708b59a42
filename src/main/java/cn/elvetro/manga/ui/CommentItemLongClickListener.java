package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a comment of a ViewUserCommentList shows its menu.
 */
class CommentItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ViewUserCommentList list;

	CommentItemLongClickListener(ViewUserCommentList list) {
		this.list = list;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ViewUserCommentList.showCommentMenu(list, position);
		return true;
	}
}
