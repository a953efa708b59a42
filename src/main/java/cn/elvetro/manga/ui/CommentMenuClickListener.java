package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * The menu of a comment of a ViewUserCommentList: the first entry opens the comment's replies,
 * the second the comments of its manga.
 */
class CommentMenuClickListener implements DialogInterface.OnClickListener {
	final ViewUserCommentList list;
	final int position;

	CommentMenuClickListener(ViewUserCommentList list, int position) {
		this.list = list;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				ViewUserCommentList.openSubComment(list, position);
				break;
			case 1:
				ViewUserCommentList.openMangaComment(list, position);
				break;
		}
	}
}
