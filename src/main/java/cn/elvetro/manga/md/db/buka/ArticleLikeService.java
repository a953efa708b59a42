/*
 * Reads and writes like records in the buka database through its own DAO session with no identity
 * scope, so each query returns fresh entity objects. Both lookups share one private query that
 * filters by article id.
 */
package cn.elvetro.manga.md.db.buka;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class ArticleLikeService {
	
	private ArticleLikeDao dao;
	
	public ArticleLikeService(){
		SQLiteDatabase database = BukaDatabaseHelper.getInstance().getWritableDatabase();
    	DaoMaster daoMaster = new DaoMaster(database);
    	DaoSession daoSession = daoMaster.newSession(IdentityScopeType.None);
    	dao = daoSession.getArticleLikeDao();
	}
	
	private List<ArticleLike> queryLikesByArticle(long articleId){
    	QueryBuilder<ArticleLike> qb = dao.queryBuilder();
    	qb.where(ArticleLikeDao.Properties.Aid.eq(articleId));
    	List<ArticleLike> list = qb.list();
    	return list;
	}
	
	public void deleteAll(){
		dao.deleteAll();
	}
	
	public void save(ArticleLike like){
		dao.insertOrReplace(like);
	}
	
	/**
	 * True when any row exists for the article, whatever its state, unlike isLiked.
	 */
	public boolean hasLike(long articleId){
		List<ArticleLike> likes = queryLikesByArticle(articleId);
		return !likes.isEmpty();
	}
	
	/**
	 * Only the first matching row counts, and no rows means not liked, so an article saved with
	 * state 0, or never saved, returns false.
	 */
	public boolean isLiked(long articleId){
		List<ArticleLike> likes = queryLikesByArticle(articleId);
		int state = ArticleLikeState.STATE_NOT_LIKE;
		if(!likes.isEmpty()){
			state = likes.get(0).getState();
		}
		return state == ArticleLikeState.STATE_LIKE;
	}
}
