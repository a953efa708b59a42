package cn.elvetro.manga.ui;

/**
 * Told by a ViewUserCommentList when its list stays empty.
 */
public interface CommentListener {
	void onLoadEmpty();

	void onNoComments();
}
