/*
 * Builds the two DAOs for one session, each with its own copy of the registered configuration and
 * an identity scope of the chosen type.
 */
package cn.elvetro.manga.md.db.buka;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig messageIdentityScope;
	private final DaoConfig likeIdentityScope;
	private final ArticleMessageDao articleMessageDao;
	private final ArticleLikeDao articleLikeDao;
	
	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Cloning keeps this session's identity scope separate from the shared map entry and from
		// other sessions.
		messageIdentityScope = daoConfigMap.get(ArticleMessageDao.class).clone();
		messageIdentityScope.initIdentityScope(type);
		
		likeIdentityScope = daoConfigMap.get(ArticleLikeDao.class).clone();
		likeIdentityScope.initIdentityScope(type);
		
		articleMessageDao = new ArticleMessageDao(messageIdentityScope, this);
		articleLikeDao = new ArticleLikeDao(likeIdentityScope, this);
		
		// Maps each entity class to its DAO so the session's generic entity methods can route
		// entities passed to them.
		registerDao(ArticleMessage.class, articleMessageDao);
		registerDao(ArticleLike.class, articleLikeDao);
	}

	public ArticleMessageDao getArticleMessageDao() {
		return articleMessageDao;
	}

	public ArticleLikeDao getArticleLikeDao() {
		return articleLikeDao;
	}
}
