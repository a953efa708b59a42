/*
 * Holds one ArticleDao and one ArticlePicDao bound to one database and one identity-scope type.
 * The constructor copies each DAO's registered config, so identity caches are not shared between
 * sessions. It then registers each DAO under its entity class, so generic session operations can
 * find the DAO for an entity.
 */
package cn.elvetro.manga.md.db.editor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import java.util.Map;

public class ArticleDaoSession extends AbstractDaoSession {

    private final DaoConfig articleDaoConfig;
    private final DaoConfig articlePicDaoConfig;

    private final ArticleDao articleDao;
    private final ArticlePicDao articlePicDao;

    public ArticleDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            	daoConfigMap) {
        super(db);

        // daoConfigMap must already hold both DAO classes, as ArticleDaoMaster registers them. The
        // copy gets its own identity scope of the requested type.
        articleDaoConfig = new DaoConfig(daoConfigMap.get(ArticleDao.class));
        articleDaoConfig.initIdentityScope(type);
        
        articlePicDaoConfig = new DaoConfig(daoConfigMap.get(ArticlePicDao.class));
        articlePicDaoConfig.initIdentityScope(type);
        
        articleDao = new ArticleDao(articleDaoConfig, this);
        articlePicDao = new ArticlePicDao(articlePicDaoConfig, this);

        registerDao(Article.class, articleDao);
        registerDao(ArticlePic.class, articlePicDao);
    }
    
    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public ArticlePicDao getArticlePicDao() {
        return articlePicDao;
    }

}
