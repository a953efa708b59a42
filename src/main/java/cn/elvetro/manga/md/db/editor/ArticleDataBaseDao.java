/*
 * Wraps the article database for the editor: inserting, updating and deleting articles and their
 * pictures, and listing a user's articles by publishing status, newest date first. It opens the
 * shared helper's writable database and a session with no identity scope, so each query builds
 * fresh objects.
 */
package cn.elvetro.manga.md.db.editor;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

public class ArticleDataBaseDao {
	
	private SQLiteDatabase database;
    private DaoMaster daoMaster;  
    private DaoSession daoSession;  
	private ArticleDao articleDao;
	private ArticlePicDao articlePicDao;
	/**
	 * Values of Article's status field; the list and count queries below pick articles by these
	 * codes.
	 */
	public static final int ARTICLE_STATUS_EDITING = 0;
	public static final int ARTICLE_STATUS_UNPUBLISH = 1;
	public static final int ARTICLE_STATUS_PUBLISHING = 2;
	public static final int ARTICLE_STATUS_PUBLISH_FAILED = 3;
	public static final int ARTICLE_STATUS_PUBLISH_SUCCESS = 4;
	
	public ArticleDataBaseDao(){
		database = ArticleDataBaseHelper.getInstance().getWritableDatabase();
		daoMaster = new DaoMaster(database);  
		daoSession = daoMaster.newSession(IdentityScopeType.None); 
		articleDao = daoSession.getArticleDao();
		articlePicDao = daoSession.getArticlePicDao();
	}

	public long insertArticle(Article article){
		return articleDao.insert(article);
	}
	
	public long insertPic(ArticlePic pic){
		return articlePicDao.insert(pic);
	}
	
	public List<Article> listUnpublished(int uid){
    	QueryBuilder<Article> qb = articleDao.queryBuilder();
    	// whereOr joins the four statuses and the later where adds the uid with AND, so this
    	// returns a user's articles in any status except ARTICLE_STATUS_PUBLISH_SUCCESS.
    	qb.whereOr(ArticleDao.Properties.Status.eq(ARTICLE_STATUS_PUBLISH_FAILED),
    			ArticleDao.Properties.Status.eq(ARTICLE_STATUS_UNPUBLISH),
    			new WhereCondition[]{ArticleDao.Properties.Status.eq(ARTICLE_STATUS_EDITING),
    			ArticleDao.Properties.Status.eq(ARTICLE_STATUS_PUBLISHING)});
    	qb.where(ArticleDao.Properties.Uid.eq(uid));
    	qb.orderDesc(ArticleDao.Properties.Date);
    	List<Article> list = qb.list();
    	return list;
	}
	
	public List<Article> listArticlesById(long id){
    	QueryBuilder<Article> qb = articleDao.queryBuilder();
    	qb.where(ArticleDao.Properties.Id.eq(id));
    	qb.orderDesc(ArticleDao.Properties.Date);
    	List<Article> list = qb.list();
    	return list;
	}
	
	public int countUnpublished(int uid){
    	QueryBuilder<Article> qb = articleDao.queryBuilder();
    	// Unlike listUnpublished this leaves out ARTICLE_STATUS_PUBLISHING, so a user with one
    	// editing, one failed and one publishing article gets 2.
    	qb.whereOr(ArticleDao.Properties.Status.eq(ARTICLE_STATUS_PUBLISH_FAILED),
    			ArticleDao.Properties.Status.eq(ARTICLE_STATUS_UNPUBLISH),
    			new WhereCondition[]{ArticleDao.Properties.Status.eq(ARTICLE_STATUS_EDITING)});
    	qb.where(ArticleDao.Properties.Uid.eq(uid));
    	qb.orderDesc(ArticleDao.Properties.Date);
    	List<Article> list = qb.list();
    	return list != null ? list.size() : 0;
	}
	
	public void deleteArticle(long id){
		articleDao.deleteByKey(id);
	}
	
	public void updateArticle(Article article){
		// update matches the row by the article's id, so that id must already be set by an earlier
		// insert.
		articleDao.update(article);
	}
	
	public List<Article> listPublishing(int uid){
    	QueryBuilder<Article> qb = articleDao.queryBuilder();
    	qb.where(ArticleDao.Properties.Status.eq(ARTICLE_STATUS_PUBLISHING));
    	qb.where(ArticleDao.Properties.Uid.eq(uid));
    	qb.orderDesc(ArticleDao.Properties.Date);
    	List<Article> list = qb.list();
    	return list;
	}
	
	public List<ArticlePic> listPicsByArticle(long articleId){
    	QueryBuilder<ArticlePic> qb = articlePicDao.queryBuilder();
    	qb.where(ArticlePicDao.Properties.Aid.eq(articleId));
    	qb.orderAsc(ArticlePicDao.Properties.Id);
    	List<ArticlePic> list = qb.list();
    	return list;
	}
	
	public void deletePicsByArticle(long articleId){
		QueryBuilder<ArticlePic> qb = articlePicDao.queryBuilder();
    	qb.where(ArticlePicDao.Properties.Aid.eq(articleId));
    	// Runs one DELETE for all matching rows without loading them; this session has no identity
    	// scope, so no cached objects need detaching.
    	qb.buildDelete().executeDeleteWithoutDetachingEntities();
	}
	
}
