/*
 * Stored values of ArticleLike's state; isLiked treats only STATE_LIKE as liked.
 */
package cn.elvetro.manga.md.db.buka;

public class ArticleLikeState {
	
	public final static int STATE_NOT_LIKE   = 0;
	public final static int STATE_LIKE       = 1;
	
}
