/*
 * Keeps the counts behind the app's unread and pending badges and reloads them for the logged-in
 * user. Counts come from UserPrefs, default SharedPreferences and local message and article
 * stores. init must run before getInstance returns anything but null. The constructor loads every
 * count and registers a logout listener that reloads them. Setters write through to storage and
 * post this instance on EventBus so subscribers can re-read the getters. getPendingTotal sums six
 * counts, and getTotalCount adds the tips flag and the notify count to that.
 */
package app.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.UserPrefs;
import cn.elvetro.manga.md.db.buka.ArticleMessage;
import cn.elvetro.manga.md.db.buka.ArticleMessageManager;
import cn.elvetro.manga.md.db.editor.ArticleStore;
import cn.elvetro.manga.md.db.sys_msg.SystemMessageManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class BadgeCounter
{
	/**
	 * Set only by init; getInstance returns null until init has run once.
	 */
	private static BadgeCounter _instance = null;
	
	public static BadgeCounter getInstance()
	{
		return _instance;
	}
	
	/**
	 * Each call builds a new instance, and its constructor registers one more logout listener with
	 * UserManager.
	 */
	public static void init(Context context)
	{
		_instance = new BadgeCounter(context);
	}

	private int couponCount;

	private int ticketCount;
	
	private int purchaseCount;
	
	private int bookCount;
	
	private int pointCount;
	
	private int notifyCount;
	
	// 未读系统消息数
	private int systemMessageCount;
	
	/**
	 * Held as a number in memory; storage keeps only a per-user boolean under "tickettips_" plus
	 * the user id.
	 */
	private int ticketTipsFlag;	
	
	private int ticketEditorCount;
	
	/**
	 * Used by reload and by the setters that take no context of their own.
	 */
	private Context context;
	private BadgeCounter(Context context)
	{
		this.context = context;
		// reload runs before the listener is added, so counts are filled by the time getInstance
		// can hand out this instance.
		reload();
		UserManager.getInstance().addListener(new RefreshListener());
	}
	
    private class RefreshListener implements UserManager.LogoutListener {
        @Override
        public void onLogout() {
        	// After logout the login check in reload fails, so the user counts drop to zero while
        	// the system message count is read again; the post lets badge views redraw.
        	reload();           
        	EventBus.getDefault().post(BadgeCounter.this);
        }
    };	
    
    /**
     * Synchronized with most setters so a reload cannot interleave with a setter writing the same
     * fields.
     */
    private synchronized void reload()
    {
    	if(UserManager.getInstance().isLoginValid()){
	    	couponCount = UserPrefs.getMainCommentNewLike(context);
	    	ticketCount = UserPrefs.getMainCommentNewReply(context);
	    	bookCount = UserPrefs.getSubCommentNewReply(context);
	    	
			int userId = UserManager.getInstance().getUser().getUserId();
	    	// The key includes the user id, so each account has its own flag; for example, user 42
	    	// reads "tickettips_42".
	    	ticketTipsFlag = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tickettips_"+userId,false) ? 1 : 0;
	    	loadPurchaseCount();
	    	loadTicketEditorCount();
	    	pointCount = UserPrefs.getFollowMessage(context);
	    	notifyCount = UserPrefs.getMonthlyTicketTips(context);
        }
        else{
        	couponCount = ticketCount = pointCount = bookCount = ticketTipsFlag = purchaseCount = ticketEditorCount = pointCount = notifyCount = 0;
        }		
    	// Runs outside the login branch, so system messages keep their badge after logout.
    	SystemMessageManager manager = new SystemMessageManager();
    	systemMessageCount = manager.countUnread();
    }
    
    /**
     * Sums getCount of each unread message rather than counting messages: counts 2, 0 and 5 give
     * 7, and an empty list gives 0.
     */
    private void loadPurchaseCount()
    {
		if(!UserManager.getInstance().isLoginValid()){
			purchaseCount = 0;
			return ;
		}
		int userId = UserManager.getInstance().getUser().getUserId();
    	ArticleMessageManager manager = new ArticleMessageManager();
    	List<ArticleMessage> messages = manager.queryUnread(userId);
    	int count = 0;
    	for(ArticleMessage msg : messages){
    		count += msg.getCount();
    	}
    	purchaseCount = count;
    }
    
    private void loadTicketEditorCount()
    {
		if(!UserManager.getInstance().isLoginValid()){
			ticketEditorCount = 0; 
			return ;			
		}

		int userId = UserManager.getInstance().getUser().getUserId();
		ArticleStore articleStore = new ArticleStore();
		// The count of articles stored for this user becomes the badge value.
		ticketEditorCount = articleStore.countArticles(userId);
    }

    /**
     * Refreshes only the system message count before posting; the other counts keep their values.
     */
    public void refreshSystemMessages()
    {
    	SystemMessageManager manager = new SystemMessageManager();
    	systemMessageCount = manager.countUnread();
		EventBus.getDefault().post(this); 
    }
    
    public void clearNotifyCount()
    {
    	this.notifyCount = 0;
    	// Persisting the zero makes the next reload read 0 too.
    	UserPrefs.setMonthlyTicketTips(context, this.notifyCount);
		EventBus.getDefault().post(this);    	
    }
    
	public int getPurchaseCount()
	{
		return purchaseCount;
	}
	
	public int getTicketEditorCount()
	{
		return ticketEditorCount;
	}
	
	public int getPointCount()
	{
		return pointCount;
	}	
	
	public int getCouponCount()
	{
		return couponCount;
	}
	
	public int getTicketCount()
	{
		return ticketCount;
	}

	/**
	 * For example, a pending total of 7, flag 1 and notify count 1 give 9.
	 */
	public int getTotalCount()
	{
		return getPendingTotal() + ticketTipsFlag + notifyCount;
	}

	public int getNotifyCount()
	{
		return notifyCount;
	}
	public int getBookCount()
	{
		return bookCount;
	}
	
	public int getSystemMessageCount()
	{
		return systemMessageCount;
	}
	
	public int getTicketTipsFlag()
	{
		return ticketTipsFlag;
	}
	
	public int getPendingTotal()
	{
		// Leaves out ticketTipsFlag, notifyCount and ticketEditorCount.
		return couponCount + ticketCount + bookCount + purchaseCount + pointCount + systemMessageCount;
	}
	
	/**
	 * Unlike the setters below, this one stores the value without checking the login state.
	 */
	public synchronized void setPointCount(int pointCount) 
	{
		this.pointCount = pointCount;
    	UserPrefs.setFollowMessage(context, this.pointCount);
		EventBus.getDefault().post(this);    	 
	}
	
	/**
	 * When not logged in, only the in-memory count is zeroed; the stored preference keeps its last
	 * value.
	 */
	public synchronized void setCouponCount(Context context, int couponCount) 
	{
		if(UserManager.getInstance().isLoginValid()){
			this.couponCount = couponCount;
			UserPrefs.setMainCommentNewLike(context, couponCount);
		}
		else{
			this.couponCount = 0;
		}
		EventBus.getDefault().post(this);
	}

	public synchronized void setTicketCount(Context context, int ticketCount) 
	{
		if(UserManager.getInstance().isLoginValid()){
			this.ticketCount = ticketCount;
			UserPrefs.setMainCommentNewReply(context, ticketCount);
		}
		else{
			this.ticketCount = 0;
		}
		EventBus.getDefault().post(this);
	}

	public synchronized void setBookCount(Context context, int bookCount) 
	{
		if(UserManager.getInstance().isLoginValid()){
			this.bookCount = bookCount;
			UserPrefs.setSubCommentNewReply(context, this.bookCount);
		}
		else{
			this.bookCount = 0;
		}
        EventBus.getDefault().post(this);		
	}

	/**
	 * Memory keeps the raw value, but storage keeps only whether it is positive, so passing 3
	 * counts as 3 until the next reload reads it back as 1.
	 */
	public synchronized void setTicketTipsFlag(Context context, int ticketTipsFlag) 
	{
		if(UserManager.getInstance().isLoginValid()){
			this.ticketTipsFlag = ticketTipsFlag;

			int userId = UserManager.getInstance().getUser().getUserId();
	    	boolean flag = ticketTipsFlag > 0;
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	    	SharedPreferences.Editor editor = sp.edit();
	    	editor.putBoolean("tickettips_"+userId, flag);
	    	// commit writes synchronously before the event is posted.
	    	editor.commit();
		}
		else{
			this.ticketTipsFlag = 0;			
		}
		
		EventBus.getDefault().post(this);		
	}

	public void setNotifyPending()
	{
		// Sets the count to exactly 1 rather than adding to it.
		this.notifyCount = 1;
    	UserPrefs.setMonthlyTicketTips(context, this.notifyCount);
		EventBus.getDefault().post(this);
	}

	/**
	 * Re-queries unread purchase messages and posts, leaving other counts as they are.
	 */
	public void reloadPurchaseCount()
	{
		loadPurchaseCount();
		EventBus.getDefault().post(this);
	}

	public synchronized void reloadTicketEditorCount()
	{
		loadTicketEditorCount();
		EventBus.getDefault().post(this);
	}	
	
}
