/*
 * Provides the app's system message operations over the DAO, limiting listing, counting, bulk
 * deletion and marking read to rows for all users plus the logged-in user. Each manager opens a
 * session without an identity scope on the shared writable database. Every query therefore returns
 * new objects, which change storage only when written back.
 */
package cn.elvetro.manga.md.db.sys_msg;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import android.database.sqlite.SQLiteDatabase;

import cn.elvetro.manga.logic.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class SystemMessageManager {

    private SystemMessageDao dao;

    public SystemMessageManager() {
        int version = SystemMessageDatabaseHelper.VERSION;
        SQLiteDatabase db = SystemMessageDatabaseHelper.InstanceHolder.instance.getWritableDatabase();
        SystemMessageDaoMaster daoMaster = new SystemMessageDaoMaster(db);
        SystemMessageDaoSession daoSession = daoMaster.newSession(IdentityScopeType.None);
        dao = daoSession.getSystemMessageDao();
    }

    /** Messages for everyone (uid 0) plus those of the logged-in user. */
    private List<Integer> getUids() {
        List<Integer> uids = new ArrayList<>();
        // Example: with user 42 logged in the result is [0, 42]; logged out it is [0].
        uids.add(0);
        if (UserManager.getInstance().isLoginValid()) {
            uids.add(UserManager.getInstance().getUser().getUid());
        }

        return uids;
    }

    public void deleteById(int id) {
        dao.deleteByKey(id);
    }

    public void deleteAllForUser() {
        QueryBuilder builder = QueryBuilder.internalCreate(dao);
        builder.where(SystemMessageDao.Properties.Uid.in(getUids()));
        // Loads the matching rows first, then deletes them in one transaction.
        dao.deleteInTx(builder.list());
    }

    public SystemMessage findById(int id) {
        QueryBuilder builder = QueryBuilder.internalCreate(dao);
        builder.where(SystemMessageDao.Properties.Id.eq(id));
        // Null when no row has this id; the key is unique, so at most one row can match.
        return (SystemMessage) builder.build().unique();
    }

    public int countUnread() {
        QueryBuilder builder = QueryBuilder.internalCreate(dao);
        // Rows whose read is NULL match neither true nor false and are left out.
        builder.where(SystemMessageDao.Properties.Read.eq(false), SystemMessageDao.Properties.Uid.in(getUids()));

        return (int) builder.buildCount().count();
    }

    public void save(SystemMessage sysMsg) {
        // A stored row with the same id is replaced, so two messages both left at id 0 overwrite
        // each other.
        dao.insertOrReplace(sysMsg);
    }

    public void markAllRead() {
        QueryBuilder builder = QueryBuilder.internalCreate(dao);
        builder.where(SystemMessageDao.Properties.Read.eq(false), SystemMessageDao.Properties.Uid.in(getUids()));
        List<SystemMessage> unreadList = builder.list();
        for (SystemMessage msg : unreadList) {
            msg.setRead(true);
        }

        // One transaction for all changed rows; an empty list writes nothing.
        dao.updateInTx(unreadList);
    }

    public List<SystemMessage> listByTime() {
        QueryBuilder builder = QueryBuilder.internalCreate(dao);
        builder.where(SystemMessageDao.Properties.Uid.in(getUids()));
        // Newest first; in descending order SQLite places NULL times after all others.
        builder.orderDesc(SystemMessageDao.Properties.Time);
        return builder.list();
    }
}
