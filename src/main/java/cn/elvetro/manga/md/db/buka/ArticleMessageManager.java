package cn.elvetro.manga.md.db.buka;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import k.a.a.j.h_2;

public class ArticleMessageManager {

    private ArticleMessageDao articleMessageDao;

    public ArticleMessageManager() {
        SQLiteDatabase db = DatabaseHelper.DatabaseHolder.INSTANCE.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession(k.a.a.h.d_2.None);
        articleMessageDao = daoSession.getArticleMessageDao();
    }

    /**
     * Only rows with NEW_MESSAGE = 1 are loaded. They are cleared in memory, then written back in
     * one batch.
     */
    public void markAllRead(int uid) {
        h_2<ArticleMessage> builder = h_2.e(articleMessageDao);
        builder.j(ArticleMessageDao.Properties.Uid.a(uid), ArticleMessageDao.Properties.NewMessage.a(Boolean.TRUE));
        List<ArticleMessage> articleMessageList = builder.f();
        for (ArticleMessage item : articleMessageList) {
            item.setNewMessage(Boolean.FALSE);
        }
        articleMessageDao.x(articleMessageList);
    }

    /**
     * The emptiness check skips a delete call when nothing matches.
     */
    public void deleteByUidAid(int uid, int aid){
        h_2<ArticleMessage> builder = h_2.e(articleMessageDao);
        builder.j(ArticleMessageDao.Properties.Uid.a(uid), ArticleMessageDao.Properties.Aid.a(aid));
        List<ArticleMessage> articleMessageList = builder.f();
        if (!articleMessageList.isEmpty()) {
            articleMessageDao.h(articleMessageList);
        }
    }

    public void deleteByUid(int uid) {
        h_2<ArticleMessage> builder = h_2.e(articleMessageDao);
        builder.j(ArticleMessageDao.Properties.Uid.a(uid));
        List<ArticleMessage> articleMessageList = builder.f();
        if (!articleMessageList.isEmpty()) {
            articleMessageDao.h(articleMessageList);
        }
    }

    /**
     * uid, aid and type form the logical key. Unboxing throws if any of them, or the update time,
     * is null.
     */
    public void saveAll(ArticleMessage[] articleMessageArray) {
        for (ArticleMessage item : articleMessageArray) {
            int uid = item.getUid();
            int aid = item.getAid();
            int type = item.getType();
            h_2<ArticleMessage> builder = h_2.e(articleMessageDao);
            builder.j(ArticleMessageDao.Properties.Uid.a(uid), ArticleMessageDao.Properties.Aid.a(aid), ArticleMessageDao.Properties.Type.a(type));
            // Throws if more than one stored row matches the same uid, aid and type.
            ArticleMessage articleMessage = builder.b().c();
            boolean save;

            // an existing row is only overwritten by a newer message
            if (articleMessage != null) {
                // Equal or older timestamps are dropped. For example, stored 100 and incoming 100
                // leaves the row unchanged.
                save = item.getUpdate() > articleMessage.getUpdate();
                if (save) {
                    articleMessage.setTitle(item.getTitle());
                    articleMessage.setCount(item.getCount());
                    articleMessage.setUpdate(item.getUpdate());
                    articleMessage.setNewMessage(item.getNewMessage());

                    // Saves through the stored entity so that its id is kept and the row is
                    // updated in place.
                    item = articleMessage;
                }
            } else {
                // With no matching row, the item is inserted as it is and gets a new id.
                save = true;
            }

            if (save) {
                articleMessageDao.q(item);
            }
        }
    }

    public List<ArticleMessage> queryByUid(int uid) {
        h_2<ArticleMessage> builder = h_2.e(articleMessageDao);
        builder.j(ArticleMessageDao.Properties.Uid.a(uid));
        // Ascending order by update time, so the oldest message comes first.
        builder.i(ArticleMessageDao.Properties.Update);
        return builder.f();
    }

    public List<ArticleMessage> queryUnread(int uid) {
        h_2<ArticleMessage> builder = h_2.e(articleMessageDao);
        builder.j(ArticleMessageDao.Properties.Uid.a(uid), ArticleMessageDao.Properties.NewMessage.a(Boolean.TRUE));
        return builder.f();
    }
}
