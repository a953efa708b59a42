/*
 * Values for ArticleMessage's type, which together with uid and aid identifies a stored message.
 */
package cn.elvetro.manga.md.db.buka;

public class ArticleMessageType {

	public final static int TYPE_LIKE    = 1;
	public final static int TYPE_COMMENT = 2;
	
}
