/*
 * Reads and writes system messages in sys_msg.db through greenDAO. The constructor opens the
 * shared writable database and builds a session with no identity scope, so each query returns
 * fresh objects. Listing, counting and mark-read queries are limited to messages whose uid is 0 or
 * the logged-in user's uid. That uid list is rebuilt from UserManager on every call. loadMessage
 * and saveMessage do not filter by uid.
 */
package cn.elvetro.manga.md.db.sys_msg;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

import cn.elvetro.manga.logic.UserManager;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageService {
    private SystemMessageDao systemMessageDao;

    public SystemMessageService() {
        SQLiteDatabase db = SysMsgDatabaseHelper.getInstance().getWritableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
        systemMessageDao = daoSession.getSystemMessageDao();
    }

    // Uid 0 plus the logged-in user's uid, if any.
    private List<Integer> getUids() {
        List<Integer> uids = new ArrayList<>();
        uids.add(0);
        if (UserManager.getInstance().isLoggedIn()) {
            uids.add(UserManager.getInstance().getUserInfo().getUid());
        }
        return uids;
    }

    /**
     * unique() returns null when no row has this id.
     */
    public SystemMessage loadMessage(int id) {
        QueryBuilder<SystemMessage> queryBuilder = systemMessageDao.queryBuilder();
        queryBuilder.where(SystemMessageDao.Properties.Id.eq(id));
        return queryBuilder.unique();
    }

    public List<SystemMessage> loadAll() {
        QueryBuilder<SystemMessage> queryBuilder = systemMessageDao.queryBuilder();
        queryBuilder.where(SystemMessageDao.Properties.Uid.in(getUids()));
        queryBuilder.orderDesc(SystemMessageDao.Properties.Time);
        return queryBuilder.list();
    }

    public void saveMessage(SystemMessage message) {
        systemMessageDao.insertOrReplace(message);
    }

    public int countUnread() {
        QueryBuilder<SystemMessage> queryBuilder = systemMessageDao.queryBuilder();
        // Both conditions must hold: the message is unread and its uid is in the list, for example
        // [0, 42] when user 42 is logged in.
        queryBuilder.where(SystemMessageDao.Properties.Read.eq(false), SystemMessageDao.Properties.Uid.in(getUids()));

        // count() returns a long, which is narrowed to int here.
        return (int) queryBuilder.buildCount().count();
    }

    public void markAllRead() {
        QueryBuilder<SystemMessage> queryBuilder = systemMessageDao.queryBuilder();
        queryBuilder.where(SystemMessageDao.Properties.Read.eq(false), SystemMessageDao.Properties.Uid.in(getUids()));

        // The matching rows are loaded, flagged read in memory, and written back together in one
        // transaction by updateInTx.
        List<SystemMessage> messages = queryBuilder.list();
        for (SystemMessage message : messages) {
            message.setRead(true);
        }
        systemMessageDao.updateInTx(messages);
    }
}
