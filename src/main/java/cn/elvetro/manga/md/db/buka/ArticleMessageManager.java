/*
 * Provides the per-user message operations on ARTICLE_MESSAGE: reading all or only unread messages
 * of a uid, marking them read, deleting them, and merging incoming messages. saveAll looks up the
 * stored row for each incoming uid, aid and type, and overwrites it only with a message whose
 * update value is larger. The session has no identity scope, so each query returns fresh objects,
 * and changes reach the database only through the explicit update, insert or delete calls.
 */
package cn.elvetro.manga.md.db.buka;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ArticleMessageManager {

    private ArticleMessageDao articleMessageDao;

    public ArticleMessageManager() {
        SQLiteDatabase db = DatabaseHelper.DatabaseHolder.INSTANCE.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession(IdentityScopeType.None);
        articleMessageDao = daoSession.getArticleMessageDao();
    }

    public void markAllRead(int uid) {
        QueryBuilder<ArticleMessage> builder = QueryBuilder.internalCreate(articleMessageDao);
        // Only rows whose NEW_MESSAGE is true are loaded, so rows with NULL or false are left
        // untouched; all changed rows are written in one transaction.
        builder.where(ArticleMessageDao.Properties.Uid.eq(uid), ArticleMessageDao.Properties.NewMessage.eq(Boolean.TRUE));
        List<ArticleMessage> articleMessageList = builder.list();
        for (ArticleMessage item : articleMessageList) {
            item.setNewMessage(Boolean.FALSE);
        }
        articleMessageDao.updateInTx(articleMessageList);
    }

    public void deleteByUidAid(int uid, int aid){
        QueryBuilder<ArticleMessage> builder = QueryBuilder.internalCreate(articleMessageDao);
        builder.where(ArticleMessageDao.Properties.Uid.eq(uid), ArticleMessageDao.Properties.Aid.eq(aid));
        List<ArticleMessage> articleMessageList = builder.list();
        // The empty check skips opening a transaction when nothing matches.
        if (!articleMessageList.isEmpty()) {
            articleMessageDao.deleteInTx(articleMessageList);
        }
    }

    public void deleteByUid(int uid) {
        QueryBuilder<ArticleMessage> builder = QueryBuilder.internalCreate(articleMessageDao);
        builder.where(ArticleMessageDao.Properties.Uid.eq(uid));
        List<ArticleMessage> articleMessageList = builder.list();
        if (!articleMessageList.isEmpty()) {
            articleMessageDao.deleteInTx(articleMessageList);
        }
    }

    public void saveAll(ArticleMessage[] articleMessageArray) {
        for (ArticleMessage item : articleMessageArray) {
            // These getters are unboxed to int, and update is compared as a number below, so every
            // item must carry non-null uid, aid, type and update values.
            int uid = item.getUid();
            int aid = item.getAid();
            int type = item.getType();
            QueryBuilder<ArticleMessage> builder = QueryBuilder.internalCreate(articleMessageDao);
            builder.where(ArticleMessageDao.Properties.Uid.eq(uid), ArticleMessageDao.Properties.Aid.eq(aid), ArticleMessageDao.Properties.Type.eq(type));
            // unique returns null when no row matches and throws when more than one row does.
            ArticleMessage articleMessage = builder.build().unique();
            boolean save;

            // an existing row is only overwritten by a newer message
            if (articleMessage != null) {
                // Example: a stored update of 100 and an incoming 150 copy title, count, update
                // and newMessage onto the stored row; an incoming 100 or 90 leaves the row
                // unchanged.
                save = item.getUpdate() > articleMessage.getUpdate();
                if (save) {
                    articleMessage.setTitle(item.getTitle());
                    articleMessage.setCount(item.getCount());
                    articleMessage.setUpdate(item.getUpdate());
                    articleMessage.setNewMessage(item.getNewMessage());

                    // Saving the stored object keeps its _id, so insertOrReplace overwrites that
                    // row instead of adding a second one.
                    item = articleMessage;
                }
            } else {
                save = true;
            }

            if (save) {
                articleMessageDao.insertOrReplace(item);
            }
        }
    }

    public List<ArticleMessage> queryByUid(int uid) {
        QueryBuilder<ArticleMessage> builder = QueryBuilder.internalCreate(articleMessageDao);
        builder.where(ArticleMessageDao.Properties.Uid.eq(uid));
        builder.orderDesc(ArticleMessageDao.Properties.Update);
        return builder.list();
    }

    public List<ArticleMessage> queryUnread(int uid) {
        QueryBuilder<ArticleMessage> builder = QueryBuilder.internalCreate(articleMessageDao);
        builder.where(ArticleMessageDao.Properties.Uid.eq(uid), ArticleMessageDao.Properties.NewMessage.eq(Boolean.TRUE));
        return builder.list();
    }
}
