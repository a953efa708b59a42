/*
 * Stores RegisterTask rows through greenDAO and adds a touch operation that stamps first-open and
 * last-run times. The constructor opens the database through the VipTaskDatabase holder, so
 * VipTaskDatabase.init has to run before the first VipTaskDao is built.
 */
package cn.elvetro.manga.md.db.vip_task;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

public class VipTaskDao {
  private RegisterTaskDao taskDao;

  public VipTaskDao() {
    SQLiteDatabase writableDatabase = VipTaskDatabase.InstanceHolder.instance.getWritableDatabase();
    // With IdentityScopeType.None, each load returns fresh RegisterTask objects, so a change to
    // one instance is not seen in another until it is saved and reloaded.
    taskDao = new RegisterTaskDaoMaster(writableDatabase).newSession(IdentityScopeType.None).getRegisterTaskDao();
  }

  public boolean save(RegisterTask task) {
    long rowId = taskDao.insertOrReplace(task);
    // Returns true unless insertOrReplace reported -1.
    return rowId != -1;
  }

  public void deleteAll() {
    taskDao.deleteAll();
  }

  public List<RegisterTask> loadAll() {
    return taskDao.loadAll();
  }

  public void removeTask(int taskId) {
    taskDao.deleteByKey(taskId);
  }

  /**
   * Under SQL equality, rows whose Completed column is NULL are not returned.
   */
  public List<RegisterTask> getUncompletedTasks() {
    QueryBuilder<RegisterTask> qb = QueryBuilder.internalCreate(taskDao);
    qb.where(RegisterTaskDao.Properties.Completed.eq(false));
    List<RegisterTask> tasks = qb.list();
    return tasks;
  }

  public RegisterTask findByTaskId(int taskId) {
    QueryBuilder<RegisterTask> qb = QueryBuilder.internalCreate(taskDao);
    qb.where(RegisterTaskDao.Properties.Id.eq(taskId));
    RegisterTask task = qb.build().unique();
    return task;
  }

  /**
   * Loads or creates the row for taskId and always writes it back. The first call sets only
   * firstOpen and later calls set lastRun; for id 7, the first call inserts a row with no lastRun
   * and the next keeps firstOpen and adds lastRun.
   */
  public RegisterTask touchTask(int taskId) {
    RegisterTask task = findByTaskId(taskId);
    if (task == null) {
      task = new RegisterTask();
      task.setId(taskId);
    }

    if (task.getFirstOpen() == null) {
      Date now = new Date();
      task.setFirstOpen(now);
      taskDao.insertOrReplace(task);
    } else {
      task.setLastRun(new Date());
      taskDao.insertOrReplace(task);
    }
    return task;
  }
}
