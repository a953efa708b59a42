/*
 * Runs the tablet home screen: a four-page pager (recommendations, rank grid, category grid,
 * account page) under a collapsible search box. onCreate builds and registers the pages, selects
 * the starting page from the intent, binds the cache service and starts login, offline-chapter,
 * update and feedback checks. onResume restarts the banner, re-shows the current page and
 * refreshes account info at most once a day, while onDestroy releases every view and unbinds the
 * service. openRequestedPage handles the "page" extra from both onCreate and onNewIntent.
 * deferPageSwitch and onPageSelected together carry a programmatic jump to the account page.
 */
package cn.elvetro.manga.ui.hd;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.common.widget.ViewSearchBox;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.OfflineChapterChecker;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.service.CacheCleaner;
import cn.elvetro.manga.service.CacheCleaning;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.UpdateChecker;
import cn.elvetro.manga.ui.ViewSearchAutoComplete;

import app.support2.FeedbackHelper;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.support2.UserInfoLoader;
import app.support2.FileUtil;
import app.util.BukaUtils;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class HDActivityMain extends BukaHDBaseActivity implements ViewSearchBox.OnSearchListener,ViewBukaViewPager.OnPageSelectedListener, HDViewUserManga.MainCallback,FeedbackHelper.ReplyListener {

    private ViewBukaViewPager pager;
    private ViewSearchBox searchBox;

    private HDViewMainRecom recomView;
    private HDViewMangaRankGrid  rankGrid;
    private HDViewCategoryGrid categoryGrid;

    private HDViewUserManga userManga;
	
	/**
	 * Cache service taken from the binder; it is null until the connection is made, and null again
	 * after a disconnect or onDestroy.
	 */
	private CacheCleaning service;
	private ServiceLink serviceLink;
	private UpdateChecker reviewHelper;
	
    private FeedbackHelper feedbackHelper;
	
	/**
	 * Last orientation seen, so that onConfigurationChanged re-lays out the views only on a real
	 * orientation change.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;
	
	private UserInfoLoader accountChecker;
	
    /**
     * deferPageSwitch acts only while this is 0; this class sets it there and never clears it.
     */
    private int pendingTabIndex = 0;
    /**
     * Set by deferPageSwitch and cleared by onPageSelected once page 3 is reached.
     */
    private boolean tabSwitchPending = false;

    @Override
    public void onDevReply(Conversation cv, List<DevReply> newDevReplies) {
        // Prompts only when the sync brought at least one new developer reply. The first reply in
        // the conversation must exist, because it decides the notify id that the OK listener
        // receives along with the conversation id.
        if (newDevReplies.size() > 0) {
            Reply firstReply = cv.getReplyList().get(0);
            int notifyId = FileUtil.getFeedbackType(this, firstReply.getContent());
            String serviceId = cv.getId();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.feedback_msg);
            builder.setPositiveButton(R.string.ok, new FeedbackOpenListener(this, notifyId, serviceId));
            builder.setNegativeButton(R.string.later, null);
            builder.create().show();
        }
    }
	
	class ServiceLink implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// On connection it keeps the cache service and starts a cleaning run with true; the
			// cast to CacheCleaner requires the returned service to implement it.
			ServiceBinder binder = (ServiceBinder)service;
			if(binder != null )
			{
				HDActivityMain.this.service = binder.getCacheService();
				((CacheCleaner)HDActivityMain.this.service).startClean(true);			
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			HDActivityMain.this.service = null;	
		}		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.hd_activity_main);
    	
        // Records the starting orientation so the first configuration change has something to
        // compare against.
        orientation = getResources().getConfiguration().orientation;
    	
        //init view
        recomView = new HDViewMainRecom(this);
        recomView.initViews();

        rankGrid = new HDViewMangaRankGrid(this);
        rankGrid.bindAdapter(null);

        categoryGrid = new HDViewCategoryGrid(this);
        categoryGrid.bindAdapter(null);
        
        userManga = new HDViewUserManga(this);
        userManga.setActivity(this);
        userManga.init();
        userManga.setIHDViewUserManga(this);
        
        //init pager
        pager = (ViewBukaViewPager)findViewById(R.id.viewPager);
        
        int paddingPixel = ScreenUtil.dpToPx(24, this);

        //init pager tab bar        
        pager.bindViews();
        pager.findViewById(R.id.view_pager_tab_bar).setPadding(paddingPixel, 0, paddingPixel, 0);
        pager.setIViewBukaViewPager(this);
        // With the current page plus three offscreen, all four pages stay alive while the user
        // switches tabs.
        pager.getViewPager().setOffscreenPageLimit(3);
        
        // This order fixes the indices used elsewhere: 0 recommend, 1 rank, 2 category, 3 account.
        // openRequestedPage, onPageSelected and deferPageSwitch all depend on it.
        pager.addPage(getString(R.string.recommend), recomView);
        pager.addPage(getString(R.string.pager_rank), rankGrid);
        pager.addPage(getString(R.string.pager_category), categoryGrid);
        pager.addPage(getString(R.string.account), userManga);
        
        // Runs after all four pages are added, so openRequestedPage can then select any of them by
        // index.
        pager.refresh();

        //open page if necessary
        openRequestedPage(getIntent());
        
        //初始化用户中心tab页
        userManga.loadMangaList(1);
        
        // Each content page is told it is showing, whichever tab is current; the account page got
        // loadMangaList(1) instead.
        recomView.onPageShow();
        rankGrid.onPageShow();
        categoryGrid.onPageShow();
        
        searchBox = (ViewSearchBox)findViewById(R.id.viewSearchBox);
        ViewSearchAutoComplete searchText = (ViewSearchAutoComplete)findViewById(R.id.editTextSearchLong);
        View searchButton = findViewById(R.id.imageButtonSearch);
        searchBox.attach(searchText,searchButton,this);
        
		//bind service
		Intent serviceIntent = new Intent(this, ServiceMain.class); 		
		serviceLink = new ServiceLink();		
		// BIND_AUTO_CREATE starts ServiceMain if it is not running; onDestroy unbinds through the
		// same serviceLink.
		bindService(serviceIntent, serviceLink, BIND_AUTO_CREATE );
		
		//check if user is valid
		if(UserManager.getInstance().isLoginValid() && !UserManager.getInstance().isLogged())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.userloginexport_login_failure));
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.login_immediate, new MainCancelListener(this));
			builder.setNegativeButton(R.string.login_later, new MainBoardListener(this));
			builder.show();
		}
		
		new OfflineChapterChecker().check(true,this, new MainLoginCallback(this),null);

	    reviewHelper = new UpdateChecker();
	    reviewHelper.checkUpdate(this, true);

        feedbackHelper = new FeedbackHelper(this);
        feedbackHelper.setListener(this);
    }
    
	/**
	 * Runs its check once on KitKat or later, because the "dealandroid44sdcard" flag is set after
	 * the first attempt whether or not the path changed. If the stored download path is neither
	 * writable nor on external storage, it switches to the secondary storage path. Only if that
	 * save succeeds does it post a message, with the old path, from a new thread.
	 */
	static void migrateSdcardData(HDActivityMain activity)
    {
		if ( BukaUtils.isKitKatOrLater() )
		{
	        SharedPreferences sp = null;
	        sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
	        boolean dealDownloadPath = sp.getBoolean("dealandroid44sdcard", false);
	        if ( !dealDownloadPath )
	        {
		        //检测当前sdcard
		        String externalSdPath = AppPrefs.getInstance().getDownloadAppPath();
		        
		        if ( !BukaUtils.isWritableDir(externalSdPath) && !BukaUtils.isPathInExternal(activity, externalSdPath) )
		        {
			        if (AppPrefs.getInstance().setDownloadAppPath(BukaUtils.getSecondaryStoragePath(activity)))
			        {
			        	(new Thread(new MessagePostRunnable(activity,externalSdPath))).start();
			        }
		        }		
		        
		        // Written whether or not the path was moved, so later launches skip the check.
		        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(
		        		activity.getApplicationContext()
		        		).edit();
		        ed.putBoolean("dealandroid44sdcard", true);
			    ed.commit();
	        }
		}
    }
    
    @Override
    protected void onDestroy() {
                
    	if(serviceLink != null )
    	{
    		// The reference is cleared before unbinding, so no later code uses a service that is
    		// going away.
    		service = null;
    		unbindService(serviceLink);
    	}
    	
    	if(reviewHelper != null )
    	{
    		reviewHelper.cancelCheck();
    	}
    	
    	if (pager != null) {
    		pager.release();
    	}
    	
    	if(searchBox!=null)
    	{
    		searchBox.release();
    	}
    	
    	if ( recomView != null ) {
    		recomView.release();
    	}
    	
    	if ( rankGrid != null ) {
    		rankGrid.release();
    	}

    	if(categoryGrid != null) {
    		// The category grid only clears its data here, while the other pages are released.
    		categoryGrid.clearData();
    	}

    	if ( userManga != null ) {
    		userManga.release();
    	}
    	
    	// Nulling the fields after release makes the null checks in late callbacks such as
    	// onActivityResult skip them.
    	serviceLink = null;
    	reviewHelper = null;
    	pager = null;
    	searchBox = null;
    	recomView = null;
    	rankGrid = null;
    	userManga = null;
        categoryGrid = null;
    	super.onDestroy();    	
    }

	@Override
	protected void onResume() {
		super.onResume();
		if ( recomView != null ) {
			recomView.startBannerScroll();
		}		

        // feedbackHelper is always created in onCreate, so it is non-null here.
        feedbackHelper.syncAll();

		if ( pager != null ) {
			// Re-selects the tab and indicator for the current page and tells that page it is
			// showing again.
			ViewBukaViewPager.Page page = pager.getCurrentPage();
		
			pager.getPagerTabber().selectTab(pager.getCurrentPageIndex(), true);
			pager.getPagerTabber().setIndicatorPosition(pager.getCurrentPageIndex());
		
            if ( page != null ) {
            	page.onPageShow();
            }
		}

        // Account info is refreshed at most every 24 hours (24*60*60*1000 = 86,400,000 ms). abs()
        // also triggers a refresh when the stored time lies in the future. If no time was stored,
        // the default 0 makes the first check always run.
        if(UserManager.getInstance().isLoginValid()) {
            long curTime = System.currentTimeMillis();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            long lastCheckTime = sp.getLong("lastCheckUserAccountTime", 0);
            if(Math.abs(lastCheckTime - curTime) > 24*60*60*1000) {//开始24小时检测一次
                if(accountChecker == null) {
                    accountChecker = new UserInfoLoader(this);
                }
                accountChecker.refresh();
                sp.edit().putLong("lastCheckUserAccountTime", curTime).apply();
            }
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if ( recomView != null ) {
			// Banner scrolling is stopped here and restarted in onResume.
			recomView.stopBannerScroll();
		}
	}

    @Override
    protected void onNewIntent(Intent i) {
    	super.onNewIntent(i);

    	openRequestedPage(i);
    	
        // An extra_task of 101 also opens the login screen after the requested page is selected.
        int extraTask = i.getIntExtra("extra_task", 0);
        if (extraTask == 101) {
        	Intent intent = new Intent(this, HDActivityLogin.class);
        	startActivity(intent);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Column counts are re-read from resources, which resolve against the new orientation.
	    if ( orientation != newConfig.orientation ) {	  
	    	
		    searchBox.updateLayout();
		
		    recomView.updateColumns();
		    rankGrid.setNumColumns(getResources().getInteger(R.integer.center_cols_hd) );
            categoryGrid.setNumColumns(getResources().getInteger(R.integer.grid_cols_hd));
		    userManga.applyColumns();
		    
        	orientation = newConfig.orientation;
	    }
    }

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded search box.
		if(searchBox.isExpanded()) {
			 searchBox.collapse();
		}
		else {
	    	//相当于按Home键,并未使用onDestroy方法
	    	this.moveTaskToBack(false);
		}
	}

    @Override
    public void onPageSelected(int i) {
        // Completes deferPageSwitch: when page 3 becomes selected while a switch is pending, it
        // re-selects tab 3 with false and clears the flag.
        if (i == 3 && tabSwitchPending) {
            pager.getPagerTabber().selectTab(3, false);

            tabSwitchPending = false;
        }
    }

    public void deferPageSwitch(int index) {
        // Acts only while no index is stored, the pager exists and page 3 is not already current.
        // It selects tab 3, stores the index and marks the switch pending for onPageSelected.
        if (pendingTabIndex == 0 && pager != null && pager.getViewPager().getCurrentItem() != 3) {
            pager.getPagerTabber().selectTab(3, true);

            pendingTabIndex = index;

            tabSwitchPending = true;
        }
    }

	@Override
	public void onSearch(String keyword) {
	  	// Closes the box before opening results; the keyword travels as "searchKeyWord", the key
	  	// HDActivitySearchResult reads.
	  	searchBox.close();
	   	
	    Intent intent = new Intent(this,HDActivitySearchResult.class);
	    intent.putExtra("searchKeyWord", keyword );		      
	    startActivity(intent);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	
	  	super.onActivityResult(requestCode, resultCode, data);
	    	
	  	if ( userManga != null ) {
	  		// Forwards every result to the account page, which handles its own request codes.
	  		userManga.handleActivityResult(requestCode, resultCode, data);
	  	}
	}

    private void openRequestedPage(Intent intent) {
        // A missing or out-of-range "page" falls back to 0: page=7 gives the recommend page,
        // page=3 gives the account page.
        int pageIndex = intent.getIntExtra("page", -1);

        if ( pageIndex < 0 || pageIndex > 3 ) {
            pageIndex = 0;
        }

        if ( pager != null ) {
            pager.setCurrentPage(pageIndex,false);
        }

        if ( pageIndex==3 ) {
            String extra = intent.getStringExtra("page_extra");
            // Only page_extra "1" switches the account page to its inner item 1 and refreshes it.
            if ( extra != null && extra.equals("1") ) {
                if ( userManga != null ) {
                    userManga.setCurrentItem(1);
                    userManga.refreshCurrentTab();
                }
            }
        }

        // Overwrites any flags already on the passed intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }
	
	/**
	 * Checks favorites and requests a history sync in the background behind an indeterminate
	 * progress dialog. The dialog is created on the first run and re-shown on later runs.
	 */
	class InitTask extends ThreadPoolTask<Void, Void, Void>
	{
		private ProgressDialog progressDialog;
		
		@Override
		protected Void doInBackground(Void... params) {			
            BukaUtils.hasFavorite(HDActivityMain.this);
            HistorySyncManager.getInstance().requestSync();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			if ( progressDialog != null ) {
				
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			if ( progressDialog == null ) {
				
				progressDialog = ProgressDialog.show(HDActivityMain.this, null, getString(R.string.please_wait), true);
			}
			else {
				
				progressDialog.show();
			}
		}		
	}

}
