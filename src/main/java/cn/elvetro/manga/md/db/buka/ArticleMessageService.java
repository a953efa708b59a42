/*
 * Maintains per-user article message rows in the buka database: incoming messages are merged by
 * uid, aid and type, keeping the one with the larger update value, and unread rows can be listed,
 * counted or marked read. Each instance opens its own DAO session with no identity scope, so
 * changes to returned objects reach the database only through the calls here.
 */
package cn.elvetro.manga.md.db.buka;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

public class ArticleMessageService {

	private ArticleMessageDao dao;
	
	public ArticleMessageService(){
		SQLiteDatabase database = BukaDatabaseHelper.getInstance().getWritableDatabase();
    	DaoMaster daoMaster = new DaoMaster(database);
    	DaoSession daoSession = daoMaster.newSession(IdentityScopeType.None);
    	dao = daoSession.getArticleMessageDao();
	}
	
	/**
	 * Returns null when nothing matches; unique() fails if more than one row shares the same uid,
	 * aid and type, so saveMessage must keep that triple unique.
	 */
	public ArticleMessage findMessage(int uid, int aid, int type){
		
    	QueryBuilder<ArticleMessage> qb = dao.queryBuilder();
    	qb.where(ArticleMessageDao.Properties.Uid.eq(uid),
    			new WhereCondition[]{ArticleMessageDao.Properties.Aid.eq(aid),
    			ArticleMessageDao.Properties.Type.eq(type)});
    	return qb.build().unique();
	}
	
	public void markAllRead(int uid){
		QueryBuilder<ArticleMessage> qb = dao.queryBuilder();
    	qb.where(ArticleMessageDao.Properties.Uid.eq(uid),
    			new WhereCondition[]{ArticleMessageDao.Properties.NewMessage.eq(true)});
    	List<ArticleMessage> list = qb.list();
    	for(ArticleMessage msg: list){
    		msg.setNewMessage(false);
    	}
    	// Writes all changed rows in one transaction.
    	dao.updateInTx(list);
	}
	
	public void deleteByUidAndAid(int uid, int aid){
		QueryBuilder<ArticleMessage> qb = dao.queryBuilder();
    	qb.where(ArticleMessageDao.Properties.Uid.eq(uid),
    			new WhereCondition[]{ArticleMessageDao.Properties.Aid.eq(aid)});
    	List<ArticleMessage> list = qb.list();
		if(!list.isEmpty()){
			dao.deleteInTx(list);
		}
	}
	
	/**
	 * Merge rule: with a stored row at update 100, an incoming message at 150 copies title, count,
	 * update and unread flag onto the stored row, while one at 100 or less is dropped. Copying
	 * onto the stored object keeps its id, so insertOrReplace overwrites that row instead of
	 * adding a second one.
	 */
	public void saveMessage(ArticleMessage newMessage){
		boolean save = false;
		ArticleMessage msg = findMessage(newMessage.getUid(), newMessage.getAid(), newMessage.getType());
		if(msg == null){
			msg = newMessage;
			save = true;
		}else{
			if(newMessage.getUpdate() > msg.getUpdate()){
				msg.setTitle(newMessage.getTitle());
				msg.setCount(newMessage.getCount());
				msg.setUpdate(newMessage.getUpdate());
				msg.setNewMessage(newMessage.getNewMessage());
				save = true;
			}
		}
		if(save){
			dao.insertOrReplace(msg);
		}
	}
	
	public void saveMessages(ArticleMessage[] messages){
		for(ArticleMessage message: messages){
			saveMessage(message);
		}
	}
	
    public List<ArticleMessage> listByUid(int uid){
    	QueryBuilder<ArticleMessage> qb = dao.queryBuilder();
    	qb.where(ArticleMessageDao.Properties.Uid.eq(uid));
    	qb.orderDesc(ArticleMessageDao.Properties.Update);
    	List<ArticleMessage> list = qb.list();
    	return list;
    	
    }
    
    public List<ArticleMessage> listNewMessages(int uid){
    	QueryBuilder<ArticleMessage> qb = dao.queryBuilder();
    	qb.where(ArticleMessageDao.Properties.Uid.eq(uid), new WhereCondition[]{ArticleMessageDao.Properties.NewMessage.eq(true)});
    	List<ArticleMessage> list = qb.list();
    	return list;
    }
    
    /**
     * Adds the count of every unread row, not the number of rows: two unread rows with counts 3
     * and 2 give 5.
     */
    public int  countNewMessages(int uid){
    	List<ArticleMessage> messages = listNewMessages(uid);
    	int count = 0;
    	for(ArticleMessage message: messages){
    		count += message.getCount();
    	}
    	return count;
    }
    
    public void deleteByUid(int uid){
    	QueryBuilder<ArticleMessage> qb = dao.queryBuilder();
    	qb.where(ArticleMessageDao.Properties.Uid.eq(uid));
    	List<ArticleMessage> list = qb.list();
		if(!list.isEmpty()){
			dao.deleteInTx(list);
		}
    }
}
