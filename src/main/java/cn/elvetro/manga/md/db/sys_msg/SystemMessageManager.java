package cn.elvetro.manga.md.db.sys_msg;

import android.database.sqlite.SQLiteDatabase;

import cn.elvetro.manga.logic.UserManager;

import java.util.ArrayList;
import java.util.List;

import k.a.a.j.h_2;

public class SystemMessageManager {

    private SystemMessageDao dao;

    public SystemMessageManager() {
        int version = SystemMessageDatabaseHelper.VERSION;
        // Opens the database through the lazily created singleton helper, so
        // SystemMessageDatabaseHelper.setAppContext must have run first.
        SQLiteDatabase db = SystemMessageDatabaseHelper.InstanceHolder.instance.getWritableDatabase();
        SystemMessageDaoMaster daoMaster = new SystemMessageDaoMaster(db);
        SystemMessageDaoSession daoSession = daoMaster.newSession(k.a.a.h.d_2.None);
        dao = daoSession.getSystemMessageDao();
    }

    /** Messages for everyone (uid 0) plus those of the logged-in user. */
    private List<Integer> getUids() {
        List<Integer> uids = new ArrayList<>();
        // Adds uid 0 first so that those messages are always included; the logged-in user's uid
        // follows only while the login is valid.
        uids.add(0);
        if (UserManager.getInstance().isLoginValid()) {
            uids.add(UserManager.getInstance().getUser().getUid());
        }

        return uids;
    }

    public void deleteById(int id) {
        dao.f(id);
    }

    public void deleteAllForUser() {
        h_2 builder = h_2.e(dao);
        // Deletes only rows whose uid is in getUids(), so messages of other users stay in the
        // table.
        builder.j(SystemMessageDao.Properties.Uid.b(getUids()));
        dao.h(builder.f());
    }

    public SystemMessage findById(int id) {
        h_2 builder = h_2.e(dao);
        builder.j(SystemMessageDao.Properties.Id.a(id));
        // Returns null when no row has that id.
        return (SystemMessage) builder.b().c();
    }

    public int countUnread() {
        h_2 builder = h_2.e(dao);
        builder.j(SystemMessageDao.Properties.Read.a(false), SystemMessageDao.Properties.Uid.b(getUids()));

        // A row whose read column is NULL does not match read = false, so it is not counted as
        // unread.
        return (int) builder.c().c();
    }

    public void save(SystemMessage sysMsg) {
        dao.q(sysMsg);
    }

    public void markAllRead() {
        h_2 builder = h_2.e(dao);
        builder.j(SystemMessageDao.Properties.Read.a(false), SystemMessageDao.Properties.Uid.b(getUids()));
        List<SystemMessage> unreadList = builder.f();
        for (SystemMessage msg : unreadList) {
            msg.setRead(true);
        }

        // Updates the rows in one batch; an empty list just means no unread messages.
        dao.x(unreadList);
    }

    public List<SystemMessage> listByTime() {
        h_2 builder = h_2.e(dao);
        builder.j(SystemMessageDao.Properties.Uid.b(getUids()));
        // Sorts ascending by time, oldest first; rows with a NULL time sort before all others in
        // SQLite.
        builder.i(SystemMessageDao.Properties.Time);
        return builder.f();
    }
}
