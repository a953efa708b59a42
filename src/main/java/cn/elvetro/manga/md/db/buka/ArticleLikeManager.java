/*
 * Wraps ArticleLikeDao with lookups by article id. The constructor opens the shared writable
 * database and a session without an identity scope, so each query builds new ArticleLike objects
 * instead of reusing cached ones. save replaces any existing row with the same aid, and isLiked
 * and hasLike both read through queryByAid.
 */
package cn.elvetro.manga.md.db.buka;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ArticleLikeManager {

    private ArticleLikeDao articleLikeDao;

    public ArticleLikeManager() {
        SQLiteDatabase db = DatabaseHelper.DatabaseHolder.INSTANCE.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession(IdentityScopeType.None);
        articleLikeDao = daoSession.getArticleLikeDao();
    }

    private List<ArticleLike> queryByAid(long aid) {
        QueryBuilder<ArticleLike> builder = QueryBuilder.internalCreate(articleLikeDao);
        builder.where(ArticleLikeDao.Properties.Aid.eq(aid));
        // Because aid is the primary key, the list holds at most one row.
        return builder.list();
    }

    public void deleteAll(){
        articleLikeDao.deleteAll();
    }

    public void save(ArticleLike articleLike) {
        articleLikeDao.insertOrReplace(articleLike);
    }

    public boolean isLiked(long aid) {
        List<ArticleLike> articleLikeList = queryByAid(aid);
        // A null stored state counts as not liked. A state of 1 counts as liked; a
        // missing row counts as 0.
        Integer state = articleLikeList.isEmpty() ? null : articleLikeList.get(0).getState();
        return state != null && state == 1;
    }

    public boolean hasLike(long aid) {
        List<ArticleLike> articleLikeList = queryByAid(aid);
        return !articleLikeList.isEmpty();
    }
}
