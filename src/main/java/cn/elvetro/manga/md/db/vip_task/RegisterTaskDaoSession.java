package cn.elvetro.manga.md.db.vip_task;

import java.util.Map;

public class RegisterTaskDaoSession extends k.a.a.c_2 {

  private final k.a.a.i.a registerTaskDaoConfig;

  private final RegisterTaskDao registerTaskDao;

  public RegisterTaskDaoSession(k.a.a.g.b_2 db, k.a.a.h.d_2 type,
      Map<Class<? extends k.a.a.a<?, ?>>, k.a.a.i.a> daoConfigMap) {
    super(db);

    // Fails if RegisterTaskDao was not registered on the master.
    k.a.a.i.a config = daoConfigMap.get(RegisterTaskDao.class);
    // Sets the identity-scope type on this session's copy only, so other sessions keep their own
    // type.
    registerTaskDaoConfig = new k.a.a.i.a(config);
    registerTaskDaoConfig.c(type);

    registerTaskDao = new RegisterTaskDao(registerTaskDaoConfig, this);

    // Lets the session find this DAO by entity class.
    a(RegisterTask.class, registerTaskDao);
  }
    
  public RegisterTaskDao getRegisterTaskDao() {
    return registerTaskDao;
  }

}
