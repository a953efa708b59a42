/*
 * Holds one article's like record, an article id plus a state, read and written through the Aid
 * and State accessors that ArticleLikeService queries by.
 */
package cn.elvetro.manga.md.db.buka;

public class ArticleLike {

	private long articleId;
	private Integer state;

	public ArticleLike(){
		
	}
	public ArticleLike(long articleId, Integer state){
		this.articleId = articleId;
		this.state = state;
	}
	
	public long getAid() {
		return articleId;
	}
	public void setAid(long articleId) {
		this.articleId = articleId;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	
}
