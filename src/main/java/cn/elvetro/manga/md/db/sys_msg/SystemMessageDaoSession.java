/*
 * Builds one SystemMessageDao per session from a copy of the master's shared configuration, so the
 * identity scope chosen here stays private to this session. It registers that DAO for the
 * SystemMessage type so the session's generic entity calls can find it.
 */
package cn.elvetro.manga.md.db.sys_msg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import java.util.Map;

public class SystemMessageDaoSession extends AbstractDaoSession {

  private final DaoConfig systemMessageDaoConfig;

  private final SystemMessageDao systemMessageDao;

  public SystemMessageDaoSession(Database db, IdentityScopeType type,
      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
    super(db);

    DaoConfig config = daoConfigMap.get(SystemMessageDao.class);
    systemMessageDaoConfig = new DaoConfig(config);
    systemMessageDaoConfig.initIdentityScope(type);

    systemMessageDao = new SystemMessageDao(systemMessageDaoConfig, this);

    registerDao(SystemMessage.class, systemMessageDao);
  }
    
  public SystemMessageDao getSystemMessageDao() {
    return systemMessageDao;
  }

}
