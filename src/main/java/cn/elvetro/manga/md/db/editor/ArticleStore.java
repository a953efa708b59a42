/*
 * Provides article and picture storage over one ArticleDaoSession opened on the shared
 * ArticleDbHelper database. Articles and their pictures sit in separate tables linked by
 * ArticlePic.aid, so removing an article takes both deleteArticle and deleteArticlePics. Article
 * queries filter by user id and status code and sort newest first by date.
 */
package cn.elvetro.manga.md.db.editor;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ArticleStore {
    private ArticleDaoSession daoSession;
    
    private ArticleDao articleDao;
    private ArticlePicDao articlePicDao;
    
    public ArticleStore() {
        SQLiteDatabase db;
        int flags = ArticleDbHelper.defaultFlags;
        
        // The first access to InstanceHolder builds the helper from the context saved by
        // ArticleDbHelper.initialize, so initialize must run before the first ArticleStore is
        // created.
        db = ArticleDbHelper.InstanceHolder.instance.getWritableDatabase();
        // IdentityScopeType.None turns off entity caching, so each query returns freshly read
        // objects.
        daoSession = new ArticleDaoMaster(db).newSession(IdentityScopeType.None);
    
        articleDao = daoSession.getArticleDao();
        articlePicDao = daoSession.getArticlePicDao();
    }
    
    public void deleteArticle(long articleId) {
        articleDao.deleteByKey(articleId);
    }
    
    public void deleteArticlePics(long articleId) {
        QueryBuilder qp = QueryBuilder.internalCreate(articlePicDao);
        qp.where(ArticlePicDao.Properties.Aid.eq(articleId));
        // Runs one SQL DELETE for every picture whose aid matches. With no identity scope there
        // are no cached entities to detach.
        qp.buildDelete().executeDeleteWithoutDetachingEntities();
    }
    
    public long insertArticle(Article article) {
        // Returns the new row id, which greenDAO also writes into the article's id.
        return articleDao.insert(article);
    }
    
    public long insertArticlePic(ArticlePic articlePic) {
        return articlePicDao.insert(articlePic);
    }
    
    /**
     * Matches the primary key, so the list holds one article, or is empty when the id is absent.
     */
    public List<Article> findArticles(long articleId) {
        QueryBuilder qp = QueryBuilder.internalCreate(articleDao);
        qp.where(ArticleDao.Properties.Id.eq(articleId));
        qp.orderDesc(ArticleDao.Properties.Date);
        return qp.list();
    }
    
    public List<ArticlePic> findArticlePics(long articleId) {
        QueryBuilder qp = QueryBuilder.internalCreate(articlePicDao);
        qp.where(ArticlePicDao.Properties.Aid.eq(articleId));
        qp.orderAsc(ArticlePicDao.Properties.Id);
        return qp.list();
    }
    
    public List<Article> findPublishedArticles(int uid) {
        QueryBuilder qp = QueryBuilder.internalCreate(articleDao);
        // Successive where calls are joined with AND, so status must equal 2 and uid must equal
        // the argument.
        qp.where(ArticleDao.Properties.Status.eq(2));
        qp.where(ArticleDao.Properties.Uid.eq(uid));
        qp.orderDesc(ArticleDao.Properties.Date);
        return qp.list();
    }

    public int countArticles(int uid) {
        QueryBuilder qp = QueryBuilder.internalCreate(articleDao);
        // The whereOr group matches status 3, 1 or 0 and is ANDed with the uid condition below.
        // The count is the size of the loaded list.
        qp.whereOr(ArticleDao.Properties.Status.eq(3),
                ArticleDao.Properties.Status.eq(1),
                ArticleDao.Properties.Status.eq(0));
        qp.where(ArticleDao.Properties.Uid.eq(uid));
        qp.orderDesc(ArticleDao.Properties.Date);
        List<Article> list = qp.list();
        list = qp.list();
        return list.size();
    }
    
    public List<Article> findArticlesByStatuses(int uid) {
        QueryBuilder qp = QueryBuilder.internalCreate(articleDao);
        // Same uid filter over status codes 0 to 3; rows with any other status are left out.
        qp.whereOr(ArticleDao.Properties.Status.eq(3),
                ArticleDao.Properties.Status.eq(1),
                ArticleDao.Properties.Status.eq(0),
                ArticleDao.Properties.Status.eq(2));
        qp.where(ArticleDao.Properties.Uid.eq(uid));
        qp.orderDesc(ArticleDao.Properties.Date);
        return qp.list();
    }
    
    public void updateArticle(Article article) {
        articleDao.update(article);
    }

}
