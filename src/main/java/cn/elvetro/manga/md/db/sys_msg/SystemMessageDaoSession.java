package cn.elvetro.manga.md.db.sys_msg;

import java.util.Map;

public class SystemMessageDaoSession extends k.a.a.c_2 {

  private final k.a.a.i.a systemMessageDaoConfig;

  private final SystemMessageDao systemMessageDao;

  public SystemMessageDaoSession(k.a.a.g.b_2 db, k.a.a.h.d_2 type,
      Map<Class<? extends k.a.a.a<?, ?>>, k.a.a.i.a> daoConfigMap) {
    // Each session builds its own copy of the DAO config so that the identity-scope type applies
    // only to this session.
    super(db);

    // Throws if the master never registered SystemMessageDao, because the copy needs a config.
    k.a.a.i.a config = daoConfigMap.get(SystemMessageDao.class);
    systemMessageDaoConfig = new k.a.a.i.a(config);
    systemMessageDaoConfig.c(type);

    systemMessageDao = new SystemMessageDao(systemMessageDaoConfig, this);

    a(SystemMessage.class, systemMessageDao);
  }
    
  public SystemMessageDao getSystemMessageDao() {
    return systemMessageDao;
  }

}
