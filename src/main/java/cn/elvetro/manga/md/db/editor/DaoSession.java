/*
 * Creates the article and picture DAOs for one session, each from a private clone of the
 * registered config with the chosen identity scope, and registers them by entity class.
 */
package cn.elvetro.manga.md.db.editor;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig articleIdentityScope;
	private final DaoConfig articlePicIdentityScope;
	private final ArticleDao articleDao;
	private final ArticlePicDao articlePicDao;
	
	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Cloning lets sessions with different scope types share one DaoMaster without sharing
		// caches.
		articleIdentityScope = daoConfigMap.get(ArticleDao.class).clone();
		articleIdentityScope.initIdentityScope(type);
		
		articlePicIdentityScope = daoConfigMap.get(ArticlePicDao.class).clone();
		articlePicIdentityScope.initIdentityScope(type);
		
		articleDao = new ArticleDao(articleIdentityScope, this);
		articlePicDao = new ArticlePicDao(articlePicIdentityScope, this);
		
		// Lets the session's generic entity methods find the right DAO for an Article or
		// ArticlePic.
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
