package cn.elvetro.manga.md.db.editor;

import java.util.Map;

public class ArticleDaoSession extends k.a.a.c_2 {

    private final k.a.a.i.a articleDaoConfig;
    private final k.a.a.i.a articlePicDaoConfig;

    private final ArticleDao articleDao;
    private final ArticlePicDao articlePicDao;

    /**
     * daoConfigMap must contain entries for both DAO classes registered by ArticleDaoMaster.
     */
    public ArticleDaoSession(k.a.a.g.b_2 db, k.a.a.h.d_2 type, Map<Class<? extends k.a.a.a<?, ?>>, k.a.a.i.a>
            	daoConfigMap) {
        super(db);

        // Each session copies the shared config so setting the identity scope type does not change
        // the master's entry.
        articleDaoConfig = new k.a.a.i.a(daoConfigMap.get(ArticleDao.class));
        articleDaoConfig.c(type);
        
        articlePicDaoConfig = new k.a.a.i.a(daoConfigMap.get(ArticlePicDao.class));
        articlePicDaoConfig.c(type);
        
        articleDao = new ArticleDao(articleDaoConfig, this);
        articlePicDao = new ArticlePicDao(articlePicDaoConfig, this);

        // Registers each entity class with its DAO so the session can route operations by entity
        // type.
        a(Article.class, articleDao);
        a(ArticlePic.class, articlePicDao);
    }
    
    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public ArticlePicDao getArticlePicDao() {
        return articlePicDao;
    }

}
