package cn.elvetro.manga.md.db.sys_msg;

import android.database.sqlite.SQLiteDatabase;

import b.a.a.AbstractDao;
import b.a.a.AbstractDaoSession;
import b.a.a.a.IdentityScopeType;
import b.a.a.b.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig systemMessageDaoConfig;

    private final SystemMessageDao systemMessageDao;

    /**
     * daoConfigMap must hold an entry for SystemMessageDao.class, or the get yields null and
     * construction throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        systemMessageDaoConfig = daoConfigMap.get(SystemMessageDao.class).a();
        systemMessageDaoConfig.a(type);

        systemMessageDao = new SystemMessageDao(systemMessageDaoConfig, this);

        a(SystemMessage.class, systemMessageDao);
    }

    public SystemMessageDao getSystemMessageDao() {
        return systemMessageDao;
    }

}
