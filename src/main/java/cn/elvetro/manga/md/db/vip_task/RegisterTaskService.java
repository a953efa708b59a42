/*
 * Stores and reads task records in vip_task.db through greenDAO. The constructor opens the shared
 * writable database and takes its DAO from a session with no identity scope. touchTask combines
 * loadTask with insert-or-replace to record the first open and, on later calls, the last run.
 * clearAll deletes every row.
 */
package cn.elvetro.manga.md.db.vip_task;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class RegisterTaskService {
    private RegisterTaskDao registerTaskDao;

    public RegisterTaskService() {
        SQLiteDatabase db = VipTaskDataBaseHelper.getInstance().getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession(IdentityScopeType.None);
        registerTaskDao = daoSession.getRegisterTaskDao();
    }

    public RegisterTask loadTask(int id) {
        QueryBuilder<RegisterTask> queryBuilder = registerTaskDao.queryBuilder();
        queryBuilder.where(RegisterTaskDao.Properties.Id.eq(id));
        return queryBuilder.unique();
    }

    public List<RegisterTask> loadIncomplete() {
        QueryBuilder<RegisterTask> queryBuilder = registerTaskDao.queryBuilder();
        queryBuilder.where(RegisterTaskDao.Properties.Completed.eq(false));
        return queryBuilder.list();
    }

    public boolean saveTask(RegisterTask task) {
        // Any returned row id other than -1 is reported as a successful save.
        return -1 != registerTaskDao.insertOrReplace(task);
    }

    /**
     * Example: for id 5 with no row, this creates a task, stamps firstOpen and inserts it. A
     * second call for 5 finds firstOpen set and stamps lastRun instead. In both cases the saved
     * task is returned.
     */
    public RegisterTask touchTask(int id) {
        RegisterTask task = loadTask(id);
        if (null == task) {
            task = new RegisterTask();
            task.setId(id);
        }

        // Keyed on firstOpen rather than on whether a row was found, so a stored row lacking
        // firstOpen also gets one.
        if (null == task.getFirstOpen()) {
            task.setFirstOpen(new Date());
            registerTaskDao.insertOrReplace(task);
        } else {
            task.setLastRun(new Date());
            registerTaskDao.insertOrReplace(task);
        }
        return task;
    }

    public void clearAll() {
        registerTaskDao.deleteAll();
    }
}
