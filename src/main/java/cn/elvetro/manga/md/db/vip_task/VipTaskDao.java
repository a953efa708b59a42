package cn.elvetro.manga.md.db.vip_task;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import k.a.a.h.d_2;
import k.a.a.j.h_2;

/**
 * Reads and writes RegisterTask rows through one RegisterTaskDao opened on the shared
 * VipTaskDatabase instance.
 */
public class VipTaskDao {
  private RegisterTaskDao taskDao;

  public VipTaskDao() {
    // Touching InstanceHolder builds the database with whatever context VipTaskDatabase.init
    // stored, so init must run before the first VipTaskDao is made.
    SQLiteDatabase writableDatabase = VipTaskDatabase.InstanceHolder.instance.getWritableDatabase();
    taskDao = new RegisterTaskDaoMaster(writableDatabase).b(d_2.None).getRegisterTaskDao();
  }

  public boolean saveTask(RegisterTask task) {
    long rowId = taskDao.q(task);
    // Returns true unless taskDao.q reported -1.
    return rowId != -1;
  }

  public void clearTasks() {
    taskDao.e();
  }

  public List<RegisterTask> getUncompletedTasks() {
    h_2<RegisterTask> qb = h_2.e(taskDao);
    qb.j(RegisterTaskDao.Properties.Completed.a(false));
    List<RegisterTask> tasks = qb.f();
    return tasks;
  }

  public RegisterTask getTaskById(int taskId) {
    h_2<RegisterTask> qb = h_2.e(taskDao);
    qb.j(RegisterTaskDao.Properties.Id.a(taskId));
    RegisterTask task = qb.b().c();
    return task;
  }

  /**
   * Missing tasks are created with the given id, so callers always get a non-null task.
   */
  public RegisterTask touchTask(int taskId) {
    RegisterTask task = getTaskById(taskId);
    if (task == null) {
      task = new RegisterTask();
      task.setId(taskId);
    }

    // The first touch stamps firstOpen; every later touch stamps lastRun instead.
    if (task.getFirstOpen() == null) {
      Date now = new Date();
      task.setFirstOpen(now);
      taskDao.q(task);
    } else {
      task.setLastRun(new Date());
      taskDao.q(task);
    }
    return task;
  }
}
