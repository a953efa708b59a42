package cn.elvetro.manga.md.db.buka;

import android.database.sqlite.SQLiteDatabase;

import b.a.a.AbstractDao;
import b.a.a.AbstractDaoSession;
import b.a.a.a.IdentityScopeType;
import b.a.a.b.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig messageIdentityScope;
	private final DaoConfig likeIdentityScope;
	private final ArticleMessageDao articleMessageDao;
	private final ArticleLikeDao articleLikeDao;
	
	/**
	 * The map must hold an entry for each DAO class. A missing key makes get return null and the
	 * chained call throw.
	 */
	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		messageIdentityScope = daoConfigMap.get(ArticleMessageDao.class).a();
		messageIdentityScope.a(type);
		
		likeIdentityScope = daoConfigMap.get(ArticleLikeDao.class).a();
		likeIdentityScope.a(type);
		
		articleMessageDao = new ArticleMessageDao(messageIdentityScope, this);
		articleLikeDao = new ArticleLikeDao(likeIdentityScope, this);
		
		a(ArticleMessage.class, articleMessageDao);
		a(ArticleLike.class, articleLikeDao);
	}

	public ArticleMessageDao getArticleMessageDao() {
		return articleMessageDao;
	}

	public ArticleLikeDao getArticleLikeDao() {
		return articleLikeDao;
	}
}
