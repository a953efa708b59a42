/*
 * Builds one RegisterTaskDao per session from a copy of the master's shared configuration, so the
 * identity scope chosen here stays private to this session. It registers that DAO for the
 * RegisterTask type so the session's generic entity calls can find it.
 */
package cn.elvetro.manga.md.db.vip_task;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import java.util.Map;

public class RegisterTaskDaoSession extends AbstractDaoSession {

  private final DaoConfig registerTaskDaoConfig;

  private final RegisterTaskDao registerTaskDao;

  public RegisterTaskDaoSession(Database db, IdentityScopeType type,
      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
    super(db);

    DaoConfig config = daoConfigMap.get(RegisterTaskDao.class);
    registerTaskDaoConfig = new DaoConfig(config);
    registerTaskDaoConfig.initIdentityScope(type);

    registerTaskDao = new RegisterTaskDao(registerTaskDaoConfig, this);

    registerDao(RegisterTask.class, registerTaskDao);
  }
    
  public RegisterTaskDao getRegisterTaskDao() {
    return registerTaskDao;
  }

}
