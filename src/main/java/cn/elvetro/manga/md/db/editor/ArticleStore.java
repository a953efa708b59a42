package cn.elvetro.manga.md.db.editor;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import k.a.a.j.h_2;

/**
 * Opens the shared writable database when constructed and exposes the article and picture queries
 * over it.
 */
public class ArticleStore {
    private ArticleDaoSession daoSession;
    
    private ArticleDao articleDao;
    private ArticlePicDao articlePicDao;
    
    public ArticleStore() {
        SQLiteDatabase db;
        int flags = ArticleDbHelper.defaultFlags;
        
        // Requires ArticleDbHelper.initialize to have been called first, since the shared helper
        // is built from the stored context.
        db = ArticleDbHelper.InstanceHolder.instance.getWritableDatabase();
        daoSession = new ArticleDaoMaster(db).newDaoSession(k.a.a.h.d_2.None);
    
        articleDao = daoSession.getArticleDao();
        articlePicDao = daoSession.getArticlePicDao();
    }
    
    public void deleteArticle(long articleId) {
        // Removes only the article row; its pictures need a separate deleteArticlePics call.
        articleDao.f(articleId);
    }
    
    public void deleteArticlePics(long articleId) {
        h_2 qp = h_2.e(articlePicDao);
        qp.j(ArticlePicDao.Properties.Aid.a(articleId));
        // Deletes every picture whose aid matches, running the delete directly in the database.
        qp.d().c();
    }
    
    public long insertArticle(Article article) {
        return articleDao.o(article);
    }
    
    public long insertArticlePic(ArticlePic articlePic) {
        return articlePicDao.o(articlePic);
    }
    
    public List<Article> findArticles(long articleId) {
        h_2 qp = h_2.e(articleDao);
        // Filters on the primary key, so at most one article is returned.
        qp.j(ArticleDao.Properties.Id.a(articleId));
        qp.i(ArticleDao.Properties.Date);
        return qp.f();
    }
    
    public List<ArticlePic> findArticlePics(long articleId) {
        h_2 qp = h_2.e(articlePicDao);
        qp.j(ArticlePicDao.Properties.Aid.a(articleId));
        // Pictures come back in ascending id, which is insertion order for generated ids.
        qp.g(ArticlePicDao.Properties.Id);
        return qp.f();
    }
    
    public List<Article> findPublishedArticles(int uid) {
        h_2 qp = h_2.e(articleDao);
        // Only rows with status 2 are returned here.
        qp.j(ArticleDao.Properties.Status.a(2));
        qp.j(ArticleDao.Properties.Uid.a(uid));
        qp.i(ArticleDao.Properties.Date);
        return qp.f();
    }

    public int countArticles(int uid) {
        h_2 qp = h_2.e(articleDao);
        // Counts statuses 3, 1 and 0, leaving out 2; the query runs twice and only the second
        // result is used.
        qp.k(ArticleDao.Properties.Status.a(3),
                ArticleDao.Properties.Status.a(1),
                ArticleDao.Properties.Status.a(0));
        qp.j(ArticleDao.Properties.Uid.a(uid));
        qp.i(ArticleDao.Properties.Date);
        List<Article> list = qp.f();
        list = qp.f();
        return list.size();
    }
    
    public List<Article> findArticlesByStatuses(int uid) {
        h_2 qp = h_2.e(articleDao);
        // Same as countArticles but also includes status 2.
        qp.k(ArticleDao.Properties.Status.a(3),
                ArticleDao.Properties.Status.a(1),
                ArticleDao.Properties.Status.a(0),
                ArticleDao.Properties.Status.a(2));
        qp.j(ArticleDao.Properties.Uid.a(uid));
        qp.i(ArticleDao.Properties.Date);
        return qp.f();
    }
    
    public void updateArticle(Article article) {
        articleDao.w(article);
    }

}
