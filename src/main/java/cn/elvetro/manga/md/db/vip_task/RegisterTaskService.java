package cn.elvetro.manga.md.db.vip_task;

import android.database.sqlite.SQLiteDatabase;

import b.a.a.a.IdentityScopeType;
import b.a.a.c.QueryBuilder;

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
        QueryBuilder<RegisterTask> queryBuilder = registerTaskDao.e();
        queryBuilder.a(RegisterTaskDao.Properties.Id.a(id));
        return queryBuilder.e();
    }

    public List<RegisterTask> loadIncomplete() {
        QueryBuilder<RegisterTask> queryBuilder = registerTaskDao.e();
        queryBuilder.a(RegisterTaskDao.Properties.Completed.a(false));
        return queryBuilder.d();
    }

    /**
     * Reports failure only when the DAO call returns -1.
     */
    public boolean saveTask(RegisterTask task) {
        return -1 != registerTaskDao.c(task);
    }

    /**
     * Loads the task or builds a new one with this id, stamps a time, then passes it to the DAO on
     * either path.
     */
    public RegisterTask touchTask(int id) {
        RegisterTask task = loadTask(id);
        if (null == task) {
            task = new RegisterTask();
            task.setId(id);
        }

        // Keyed on createTime rather than on whether a row was found, so a stored row lacking
        // createTime also gets one.
        if (null == task.getCreateTime()) {
            task.setCreateTime(new Date());
            registerTaskDao.c(task);
        } else {
            task.setUpdateTime(new Date());
            registerTaskDao.c(task);
        }
        return task;
    }

    public void clearAll() {
        registerTaskDao.d();
    }
}
