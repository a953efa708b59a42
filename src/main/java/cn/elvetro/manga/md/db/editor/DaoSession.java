package cn.elvetro.manga.md.db.editor;

import android.database.sqlite.SQLiteDatabase;

import b.a.a.AbstractDao;
import b.a.a.AbstractDaoSession;
import b.a.a.a.IdentityScopeType;
import b.a.a.b.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig articleIdentityScope;
	private final DaoConfig articlePicIdentityScope;
	private final ArticleDao articleDao;
	private final ArticlePicDao articlePicDao;
	
	/**
	 * The map must hold entries for ArticleDao and ArticlePicDao, or the chained call on get
	 * throws.
	 */
	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		articleIdentityScope = daoConfigMap.get(ArticleDao.class).a();
		articleIdentityScope.a(type);
		
		articlePicIdentityScope = daoConfigMap.get(ArticlePicDao.class).a();
		articlePicIdentityScope.a(type);
		
		articleDao = new ArticleDao(articleIdentityScope, this);
		articlePicDao = new ArticlePicDao(articlePicIdentityScope, this);
		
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
