package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Taps on a reply row of a ViewCommentRepliesList: the user area opens the replier's page, the
 * reply button answers the reply. Both views carry their row position as tag.
 */
class ReplyListener implements View.OnClickListener {
	final ViewCommentRepliesList list;

	ReplyListener(ViewCommentRepliesList list) {
		this.list = list;
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag();
		if (view.getId() == R.id.btn_discus) {
			list.openUserInfo(position);
		} else if (view.getId() == R.id.btn_replay) {
			list.onReplyClick(position);
		}
	}
}
