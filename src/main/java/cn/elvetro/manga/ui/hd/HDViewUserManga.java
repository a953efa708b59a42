/*
 * A RelativeLayout page that switches four grids with a tab bar: tab 0 a manga grid, tab 1
 * downloads, tab 2 a second manga grid, tab 3 local directories. init must run first; it inflates
 * the layout, wires the tab bar and grids, and registers listeners that release later detaches.
 * Each grid reload goes through restart or load with a callback that drives the shared hint and
 * count views on empty results. Manga grid loads are stamped with loadTime so only the newest load
 * acts, and they can start a read-status sync that is throttled by lastSyncTime and
 * loadingInProgress.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.common.widget.ViewPagerTabbar;
import cn.elvetro.common.widget.ViewSwitchPagerTabbar;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.ImageLoadQueue;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaItem;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReadProgress2;
import cn.elvetro.manga.logic.ReadStatusSyncer;
import cn.elvetro.manga.logic.UserManager;
import app.util.BukaUtils;

import java.util.List;
import java.util.Set;

/**
 * Acts as the tab-bar listener, the click handler for the user-info, setting and path views, and a
 * pager Page through getView, onPageShow and onPageSelected.
 */
public class HDViewUserManga extends RelativeLayout implements ViewPagerTabbar.OnTabChangeListener, View.OnClickListener, ViewBukaViewPager.Page {
	private HDViewUserMangaGrid mangaGrid;
	private HDViewUserMangaGrid collectGrid;
	private HDViewUserDownloadGrid downloadGrid;
	private HDViewLocalMangaGrid localGrid;
	private ViewSwitchPagerTabbar tabbar;
	private TextView hintView;
	private Handler handler;
	private MainCallback callback;
	private ImageView coverImage;
	private TextView titleView;
	private TextView countView;
	private Activity activity;
	
	/**
	 * One instance of each callback is reused. historyCallback serves every collectGrid restart,
	 * and downloadCallback is given to localGrid both in init and on each restart.
	 */
	private HistoryGridCallback historyCallback = new HistoryGridCallback();
	private DownloadGridCallback downloadCallback = new DownloadGridCallback();
	private MangaDataListener mangaDataListener;

	/**
	 * Read only in MangaLoadCallback.onEmptyResult: a value above zero is passed to the hosting
	 * activity's deferPageSwitch.
	 */
	int pendingPage = 0;
	int newCount = 0;

	public HDViewUserManga(Context context) {
		super(context);
	}
	

	/**
	 * Only touches the view when it is currently visible.
	 */
	private void hideHint() {
		if(hintView!=null && hintView.getVisibility()==View.VISIBLE) {
			hintView.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Does nothing before init has found the hint view.
	 */
	private void showHint(String message) {
		if(hintView!=null) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(message);
		}
	}


	/**
	 * Starts at 0 to match the tab that init selects, so the tab bar's first selection causes no
	 * reload.
	 */
	int currentTab = 0;
	// 当前tab改变时的处理
	@Override
	public void onTabChanged(int oldPage, int newPage) {
		// Selecting the tab already shown does nothing here; a reload on reselection goes through
		// onTabReselected instead.
		if (currentTab == newPage) {
			return;
		}
		// After release these grids are null, so late tab events are ignored.
		if (mangaGrid == null || collectGrid == null) {
			return;
		}
		
		currentTab = newPage;
		hideHint();
 		
		// All four grids are hidden first, then exactly one is shown. Download auto-refresh stays
		// off unless tab 1 turns it back on.
		collectGrid.setVisibility(View.GONE);
		mangaGrid.setVisibility(View.GONE);
		downloadGrid.setVisibility(View.GONE);
		localGrid.setVisibility(View.GONE);
		downloadGrid.setRefreshEnabled(false);
		
		// Only the local tab shows the path button, which opens the directory picker; every other
		// tab shows the setting button.
		if (currentTab == 3) {
			localGrid.setVisibility(View.VISIBLE);

			if(localGrid!=null) {
				localGrid.restart(downloadCallback);
			}

			settingButton.setVisibility(View.GONE);
			pathButton.setVisibility(View.VISIBLE);
		} else{
			
			// Each tab reloads its content on every switch.
			if(currentTab == 2) {
				collectGrid.setVisibility(View.VISIBLE);
				refreshCollected();
			} else if(currentTab == 1) {
				downloadGrid.setRefreshEnabled(true);
				downloadGrid.setVisibility(View.VISIBLE);
				
				if(downloadGrid!=null) {
					downloadGrid.load();
				}
				
			} else {
				mangaGrid.setVisibility(View.VISIBLE);
				// RELOAD_TYPE_NEW only shows the empty hint on an empty result and never starts a
				// sync.
				loadMangaList(MangaLoadCallback.RELOAD_TYPE_NEW);
			}
			
			settingButton.setVisibility(View.VISIBLE);
			pathButton.setVisibility(View.GONE);			
		}
	}

	public void onTabReselected() {
		refreshCurrentTab();
	}

	/**
	 * Unlike a tab switch, tab 0 reloads here with RELOAD_TYPE_SYNC, which reports the list and
	 * starts a sync on an empty result. Tabs 1 and 2 also refresh the count from MangaLocalList.
	 */
	public void refreshCurrentTab() {
		if(currentTab == 3) {
			if(localGrid!=null) {
				localGrid.restart(downloadCallback);
			}			
		} else if(currentTab == 2) {
			refreshCount();
			refreshCollected();
		} else if(currentTab == 1) {
			refreshCount();

			if(downloadGrid!=null) {
				downloadGrid.load();
			}			
		} else {
			loadMangaList(MangaLoadCallback.RELOAD_TYPE_SYNC);
		}
	}
	
	/**
	 * Refreshes the download grid when the download tab is the current one.
	 */
	public void refreshDownloads() {
		if (currentTab == 1 && downloadGrid != null) {
			downloadGrid.refreshAdapter();
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 10 is the request code onClick uses to start the directory picker. The returned
		// result_path is added as a local directory only when it is non-empty.
		if(requestCode==10 && resultCode==Activity.RESULT_OK) {
			String path = data.getStringExtra("result_path");
			if(!TextUtils.isEmpty(path) && localGrid!=null) {
				localGrid.addDirectory(path);
			}
		}
	}

	/**
	 * The three manga grids share one column count from resources; the local directory grid reads
	 * its own. setNumColumns below sets only the three manga grids.
	 */
	public void applyColumns() {
		int mangaColumns = getResources().getInteger(2131361811);
		if (collectGrid != null) collectGrid.setNumColumns(mangaColumns);
		if (mangaGrid != null) mangaGrid.setNumColumns(mangaColumns);
		if (downloadGrid != null) downloadGrid.setNumColumns(mangaColumns);

		int dirColumns = getResources().getInteger(2131361809);
		if (localGrid != null) localGrid.setNumColumns(dirColumns);
	}

	public void refreshCount() {
		MangaLocalList list = new MangaLocalList();
		// A list that fails to open shows a count of 0 rather than hiding the label, because only
		// negative counts hide it.
		updateCount(list.open(getContext()) ? list.getCount() : 0);
	}

	private ImageLoadQueue imageLoader;

	/**
	 * Needs imageLoader, titleView and coverImage, so it works only after init. For a logged-in
	 * user the avatar is cached under the user's directory as the md5 of its URL plus ".jpg", and
	 * the loaded bitmap arrives in CoverBitmapCallback.
	 */
	public void refreshUserInfo() {
		if(UserManager.getInstance().isLoginValid()) {
			titleView.setText(UserManager.getInstance().getUser().getNickname());

			StringBuilder path = new StringBuilder().append(PathConfig.getUserDir(UserManager.getInstance().getUser().getId()))
					.append(BukaUtils.md5(UserManager.getInstance().getUser().getAvatarUrl())).append(".jpg");

			String localPath = path.toString();
			imageLoader.enqueue("", UserManager.getInstance().getUser().getAvatarUrl(), localPath, true);
		} else {
			coverImage.setImageResource(2131231134);
			titleView.setText(2131690363);
		}
	}

	/**
	 * Listeners are detached and the syncer is cancelled before fields are nulled. Nulling
	 * mangaGrid and handler then makes any callbacks still pending return early.
	 */
	public void release() {
		if(tabbar!=null)
			tabbar.removeListener();
		
		if(mangaGrid!=null) {
			mangaGrid.release();
		}
		
		if(collectGrid!=null) {
			collectGrid.release();
		}
		
		if (downloadGrid != null) {
			downloadGrid.release();
		}
		
		if(localGrid!=null) {
			localGrid.release();
		}
		
		if(mangaDataListener!=null)
			HistorySyncManager.getInstance().removeListener(mangaDataListener);
		mangaDataListener = null;

		if(syncer != null) {
			syncer.cancelSync(true);
			syncer.setListener(null);
			syncer = null;
		}
		
		mangaGrid = null;
		collectGrid = null;
		tabbar = null;

		handler = null;
		callback = null;
		activity = null;
		UserManager.getInstance().removeListener(userInfoListener);
	}
	
	public void setCurrentItem(int item) {
		// Only tabs 1 to 3 are accepted; 0 and out-of-range values are ignored.
		if(item > 0 && item <= 3 ) {
			if(tabbar!=null)
				tabbar.selectTab(item, true);
		}
	}
	
	public void setIHDViewUserManga(MainCallback callback) {
		this.callback = callback;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setNumColumns(int num) {
		if (collectGrid != null) collectGrid.setNumColumns(num);
		if (mangaGrid != null) mangaGrid.setNumColumns(num);
		if (downloadGrid != null) downloadGrid.setNumColumns(num);
	}	


	
	public interface MainCallback {

	}
	
	/**
	 * Order matters: the layout is inflated before any findViewById, the tab listener is set after
	 * selecting tab 0, and imageLoader and the user views exist before refreshUserInfo runs at the
	 * end.
	 */
	public void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(2131493137, this, true);
			
		hintView = (TextView)findViewById(R.id.hint);

		tabbar = (ViewSwitchPagerTabbar)findViewById(R.id.tabbar);
		// realDensity is the shorter screen side in dp. For example, a 1200 px side at 320 dpi
		// gives 1200*160/320 = 600, which is below 720, so tabs shrink to width 70; a 1600 px side
		// gives 800 and keeps the default.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		if (width > dm.heightPixels)
			width = dm.heightPixels;
		int density = dm.densityDpi;
		int realDensity = width * 160 / density;
		boolean lowerDensity = realDensity < 720 ? true : false;
		if (lowerDensity) {
			tabbar.setTabbarWidth(70);
		}
		
		tabbar.setNum(4);
		tabbar.addTab(getResources().getString(2131690247));
		tabbar.addTab(getResources().getString(2131690162));
		tabbar.addTab(getResources().getString(2131690250));
		tabbar.addTab(getResources().getString(2131690187));
		tabbar.selectTab(0, true);
		tabbar.setViewPagerTabBarListener(this);
		
		mangaDataListener = new MangaDataListener();
		HistorySyncManager.getInstance().addListener(mangaDataListener);
			
		mangaGrid = (HDViewUserMangaGrid)findViewById(R.id.manga_grid);
		// Each manga grid's listeners carry its tab index. Mode 0 gives a two-item long-press
		// menu, and index 2 gives a three-item one.
		mangaGrid.start();
		mangaGrid.setIViewUserMangaGrid(new UserMangaListener(0));
		mangaGrid.setOnGridItemClickListener(itemClickListener);
		mangaGrid.setOnGridItemLongClickListener(new MangaItemLongClickListener(0));

		collectGrid = (HDViewUserMangaGrid)findViewById(R.id.collect_grid);
		collectGrid.start();
		collectGrid.setIViewUserMangaGrid(new UserMangaListener(2));
		collectGrid.setOnGridItemClickListener(itemClickListener);
		collectGrid.setOnGridItemLongClickListener(new MangaItemLongClickListener(2));
		collectGrid.setVisibility(View.GONE);
		
		downloadGrid = (HDViewUserDownloadGrid)findViewById(R.id.download_grid);
		downloadGrid.initView();
		// Download state 0 shows a hint, but only while the download tab is current.
		downloadGrid.setIHDViewUserDownloadGrid(new UserMangaCountListener() {
			@Override
			public void onStateChanged(int newState) {
				if(newState == 0) {
					if(currentTab == 1)
						showHint(getContext().getString(2131689472));
				}
			}});
		downloadGrid.setVisibility(View.GONE);
		
		localGrid = (HDViewLocalMangaGrid)findViewById(R.id.local_grid);
		localGrid.setup();
		localGrid.setVisibility(View.GONE);
		localGrid.setLoadCallback(downloadCallback);

		handler = new Handler();	
		
		imageLoader = new ImageLoadQueue();
		// Bitmaps finished by the queue are delivered to CoverBitmapCallback, which sets the
		// avatar.
		imageLoader.setLoadListener(1, new CoverBitmapCallback());

		(findViewById(R.id.layout_userinfo)).setOnClickListener(this);

		coverImage = (ImageView)findViewById(R.id.imgview_cover);
		titleView = (TextView)findViewById(R.id.title);
		countView = (TextView)findViewById(R.id.cache_size);
		
		settingButton = (LinearLayout)findViewById(R.id.setting);
		settingButton.setOnClickListener(this);

		pathButton = (LinearLayout)findViewById(R.id.path);
		pathButton.setOnClickListener(this);
		
		UserManager.getInstance().addListener(userInfoListener);
		refreshUserInfo();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The picker is started for a result with code 10 through the activity, so nothing happens
		// unless setActivity was called first.
		case R.id.path:
			if(activity!=null) {
				Intent intent = new Intent(getContext(), HDActivitySelectDirectory.class);
				activity.startActivityForResult(intent, 10);
			}
			break;
		case R.id.setting:
			Intent intent = new Intent(getContext(), HDActivitySetting.class);
			getContext().startActivity(intent);
			break;
		// A valid login opens the user center; otherwise the login screen opens.
		case R.id.layout_userinfo:
			if(UserManager.getInstance().isLoginValid()) {
				intent = new Intent(getContext(), HDActivityUserCenter.class);
				getContext().startActivity(intent);
			} else {
				intent = new Intent(getContext(), HDActivityLogin.class);
				getContext().startActivity(intent);
			}
			break;
		}
	}
	
	private MangaItemClickListener itemClickListener = new MangaItemClickListener();
	
	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPageShow() {
		refreshCurrentTab();
	}
	
	
	/**
	 * On selection, download auto-refresh resumes only on tab 1, and a MangaRefreshRunnable is
	 * posted 500 ms later. Any pending one is removed first, so quick reselections leave only one
	 * queued. On deselection auto-refresh stops whatever the tab.
	 */
	@Override
	public void onPageSelected(boolean selected) {
		if (selected) {
			// 恢复下载列表的自动刷新
			if (currentTab == 1 && downloadGrid != null) {
				downloadGrid.setRefreshEnabled(true);
			}
			if(pendingRunnable != null) {
				uiHandler.removeCallbacks(pendingRunnable);
			}
			pendingRunnable = new MangaRefreshRunnable(this);
			uiHandler.postDelayed(pendingRunnable, 500);
		} else {
			// 停止下载列表的自动刷新
			if (downloadGrid != null) {
				downloadGrid.setRefreshEnabled(false);
			}
		}
	}


	/**
	 * Used by localGrid, not the download grid.
	 */
	class DownloadGridCallback implements HDViewAsyncBaseGrid.LoadCallback {

		@Override
		public void onLoadStart() {
			if(currentTab == 3) {
				hideHint();
			}
		}

		@Override
		public void onEmptyResult() {
			// The hint appears only when no local directories are configured; an empty result from
			// configured directories shows nothing.
			Set<String> localDirs = AppPrefs.getInstance().getLocalMangaDirs();
			if(localDirs==null || localDirs.isEmpty())
				showHint(getContext().getString(2131690188));
		}

		@Override
		public void onLoadEnd() {

		}
	}


	/**
	 * Used for every collectGrid restart.
	 */
	class HistoryGridCallback implements HDViewAsyncBaseGrid.LoadCallback {

		@Override
		public void onLoadStart() {
			if(currentTab == 2) {
				hideHint();
			}
		}

		@Override
		public void onEmptyResult() {
			// Empty history: show hint
			if (currentTab == 2 && collectGrid != null && collectGrid.getMangaCount() == 0) {
				showHint(getContext().getString(2131689481));
			}
		}

		@Override
		public void onLoadEnd() {

		}
	}
	private LinearLayout settingButton;
	private LinearLayout pathButton;

	/**
	 * Holds the tab index of the grid it is attached to.
	 */
	class UserMangaListener implements HDViewUserMangaGrid.UserMangaGridListener {
		final HDViewUserManga owner = HDViewUserManga.this;
		int mode = 0;
		
		public UserMangaListener(int type) {
			mode = type;
		}

	}
	
	/**
	 * Callback of the download grid: its state and the number of comics in it.
	 */
	abstract class UserMangaCountListener implements HDViewUserDownloadGrid.UserDownloadCallback {
		final HDViewUserManga userManga = HDViewUserManga.this;

		public abstract void onStateChanged(int newState);

		/**
		 * Counts from the download grid reach the label only while tab 1 is shown.
		 */
		public void onCountChanged(int count) {
			// 只在下载页显示时更新数量
			if (currentTab == 1) {
				updateCount(count);
			}
		}
	}

	/**
	 * which indexes the long-press menu. For type 0 the menu has two items and index 1 removes the
	 * manga. For type 2 the menu has three items: index 1 asks for confirmation, and index 2
	 * deletes the entry from MangaLocalList and reloads collectGrid.
	 */
	private class MangaItemDialogListener implements DialogInterface.OnClickListener {
		private int type;
		private int mangaId;
		private String mangaName;
		
		public MangaItemDialogListener(int type, int mangaId, String mangaName) {
			this.type = type;
			this.mangaId = mangaId;
			this.mangaName = mangaName;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The menu is dismissed before acting, so a second dialog never stacks on top of it.
			dialog.dismiss();
				
			switch(which) {							
			case 0:
				openMangaDetail(mangaId, mangaName);
				break;							
			case 1:
				
				if(type == 0) {
					removeManga(mangaId);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setCancelable(false);
					builder.setTitle(2131689496);
					builder.setMessage(2131689475);
					builder.setCancelable(false);
					builder.setPositiveButton(getContext().getString(2131689722), new MangaClearListener(HDViewUserManga.this));
					builder.setNegativeButton(getContext().getString(2131689720), new CollectDeleteCancelListener(HDViewUserManga.this));
					builder.show();
				}
				break;
			case 2:
				MangaLocalList list = new MangaLocalList();
				
				if(list.open(getContext())) {
					list.delete(mangaId);
				}
				
				refreshCollected();
				
				break;
			}
		}
	}
	

	/**
	 * Stamp of the newest loadMangaList call. Each MangaLoadCallback keeps its own stamp and acts
	 * only while the two match, so results from a restart that a newer one has replaced are
	 * dropped.
	 */
	private long loadTime;
	
	public void loadMangaList(int loadType) {
		loadTime = System.currentTimeMillis();
		MangaLoadCallback callback = new MangaLoadCallback(loadTime, loadType);
		
		if(mangaGrid!=null) {
			mangaGrid.hideLoadingBox();
			mangaGrid.restart(callback);
		}		
	}
	
	public void refreshCollected() {
		if(collectGrid!=null) {
			collectGrid.restart(historyCallback);
		}		
	}
		
	
	/**
	 * Skipped while a sync is running. A non-forced request is also skipped within 300000 ms of
	 * the last fully successful sync. For example, a last sync at 1,000,000 and an attempt at
	 * 1,200,000 give a diff of 200,000, so the request returns; force bypasses this check.
	 * elapsedRealtime is not affected by wall-clock changes.
	 */
	private void requestSync(boolean force) {
		if(loadingInProgress)
			return;
		// The attempt time is recorded before the check so that onSyncFinished can promote it to
		// lastSyncTime.
		lastAttemptTime = SystemClock.elapsedRealtime();
		if(!force && lastSyncTime != 0) {
			long diff = Math.abs(lastAttemptTime - lastSyncTime);
			if(diff < 300000) 
				return;		
		}
		
		// Any previous syncer is cancelled before being replaced; the shared mangaLoadCallback
		// receives events from each new one.
		if(syncer!=null)
			syncer.cancelSync(true);
		
		loadingInProgress = true;
		syncer = new ReadStatusSyncer(getContext().getApplicationContext());
		syncer.setListener(mangaLoadCallback);
		
		// Syncs the IDs currently held by the manga grid.
		syncer.requestSync(mangaGrid.getMangaIds(), false);
	}
	
	private void removeManga(int mangaId) {
		// The grid and count change only when applyFavorite reports success; on tab 0, emptying
		// the grid shows the empty hint.
		boolean result = BukaUtils.applyFavorite(getContext(), mangaId, true);
		
		if(result) {
			mangaGrid.removeManga(mangaId);
			mangaGrid.refreshAdapter();
			
			int count = mangaGrid.getMangaCount();
			updateCount(count);
			
			if(currentTab == 0 && count==0) {				
				String hint = getContext().getString(2131689476);
				
				if(hintView!=null) {
					hintView.setVisibility(View.VISIBLE);
					hintView.setText(hint);
				}
			}
		}
	}
	
	/**
	 * A negative count hides the label; zero and positive counts are shown through a format
	 * string.
	 */
	private void updateCount(int count) {
		if(countView==null) return;
		
		if(count<0) {
			countView.setVisibility(View.GONE);
		} else {
			countView.setVisibility(View.VISIBLE);			
			countView.setText(getContext().getString(2131691132, count));
		}
	}
	
	private void openMangaDetail(int mangaId, String mangaName) {
		Intent intent = new Intent(getContext(), HDActivityMangaDetail.class);
		// The detail screen receives the manga ID as "mid" and the name as "mname".
		intent.putExtra("mid", mangaId);
		intent.putExtra("mname", mangaName);
		getContext().startActivity(intent);
	}
	
	public static final int DEFAULT_FLAG = 0;
	
	private ReadSyncCallback mangaLoadCallback = new ReadSyncCallback();
	
	/**
	 * Keeps loadingInProgress in step with the syncer so requestSync never starts overlapping
	 * syncs.
	 */
	class ReadSyncCallback implements ReadStatusSyncer.SyncListener {
		@Override
		public void onSyncStart() {
			loadingInProgress = true;
		}

		@Override
		public void onSyncResult(SparseArray<MangaHistoryDao.HistoryRecord> items) {
			// Results are merged into the grid's last-update data and the grid is redrawn; after
			// release the grid is null and results are dropped.
			if(mangaGrid==null) return;
			mangaGrid.addLastUpFromMangaInfo(items);
			mangaGrid.refreshAdapter();
		}

		@Override
		public void onSyncFinished(int totalSent, int successCount, boolean isFull) {
			// The busy flag is cleared before the grid check, so it resets even when the grid is
			// gone.
			loadingInProgress = false;
			// Only a sync where something was sent and everything succeeded starts the throttle
			// window. If 5 are sent and 4 succeed, lastSyncTime is unchanged and the next
			// non-forced request goes through.
			if(totalSent > 0 && totalSent == successCount) {
				lastSyncTime = lastAttemptTime;
			}
			if(mangaGrid==null) return;
			// A full sync reloads with RELOAD_TYPE_NEW, which never requests another sync, so this
			// cannot loop.
			if(isFull) {
				loadMangaList(MangaLoadCallback.RELOAD_TYPE_NEW);
			}
		}

		@Override
		public void onBatchSynced(SparseArray<MangaHistoryDao.HistoryRecord> items) {
			
		}
	}

	/**
	 * The follow-up work happens in onEmptyResult and depends on the load type. NEW only shows the
	 * hint. REMOVE forces a read-status sync when items exist, or shows the hint. SYNC reports the
	 * list and then either asks HistorySyncManager to sync for a logged-in user, or falls back to
	 * the REMOVE behaviour.
	 */
	class MangaLoadCallback implements HDViewAsyncBaseGrid.LoadCallback {
		public static final int RELOAD_TYPE_NEW = 0;
		public static final int RELOAD_TYPE_SYNC = 1;
		public static final int RELOAD_TYPE_REMOVE = 2;
		
		private long stamp;
		private int loadType;
		
		public MangaLoadCallback(long stamp, int type) {
			this.stamp = stamp;
			this.loadType = type;
		}
		
		@Override
		public void onEmptyResult() {
			if(stamp == loadTime && mangaGrid!=null) {
				int count = mangaGrid.getMangaCount();
				updateCount(count);
				
				if(pendingPage>0 && callback!=null) {
					((HDActivityMain)callback).deferPageSwitch(pendingPage);
				}
				
				if(loadType == RELOAD_TYPE_NEW) {
					if(currentTab == 0 && count == 0) {
						showHint(getContext().getString(2131689476));
					}
				} else if(loadType == RELOAD_TYPE_REMOVE) {
					if(count > 0) {
						requestSync(true);
					} else {
						if(currentTab == 0) {
							showHint(getContext().getString(2131689476));
						}
					}
				} else if(loadType == RELOAD_TYPE_SYNC) {
					BukaUtils.reportFavoriteList(mangaGrid.getMangaIds(), getContext());
					if(UserManager.getInstance().isLoginValid()) {
						// With a valid login and an empty grid, the loading indicator is shown at
						// once so the empty hint does not appear while the server sync runs.
						if(count == 0) mangaGrid.showLoadingIndicatorDelayed(0L);
						HistorySyncManager.getInstance().requestSync();
					} else {
						// 未登录：本地无漫画时显示空提示
						if(count > 0) {
							requestSync(true);
						} else {
							if(currentTab == 0) {
								showHint(getContext().getString(2131689476));
							}
						}
					}
				}
			}
		}			
		
		@Override
		public void onLoadStart() {
			if(currentTab == 0) {
				hideHint();
			}
		}

		@Override
		public void onLoadEnd() {
			
		}
	}

	/**
	 * Work is posted to handler, which is created in init. handler being null after release stops
	 * posting, and each runnable checks mangaGrid again because release may run between the post
	 * and the run.
	 */
	class MangaDataListener implements HistorySyncManager.SyncListener {

		@Override
		public void onItemsUpdated(final SparseArray<ReadProgress2> a) {}

		@Override
		public void onItemsSynced(final SparseArray<ChapterInfo2> a) {
			if(handler==null) return;
			
			handler.post(new Runnable(){
				@Override
				public void run() {
					if(mangaGrid==null) return;
					
					mangaGrid.addLastUpChapters(a);
					mangaGrid.refreshAdapter();

					int count = mangaGrid.getMangaCount();
					// The count label follows the manga grid after each merge, whatever tab is
					// current.
					updateCount(count);
				}});
		}

		@Override
		public void onItemsRemoved(List<Integer> mangaIds) {}

		@Override
		public void onSyncError(final int syncType, final String message, final boolean needCacheData) {
			if(handler==null) return;
			
			handler.post(new Runnable(){
				@Override
				public void run() {
					if(mangaGrid==null) return;
					
					mangaGrid.hideLoadingBox();
					
					// For sync type 0, a sync that needs cached data reloads the grid with
					// RELOAD_TYPE_REMOVE; otherwise a throttled read-status sync is requested. For
					// other types, an empty grid is put in loading state 0.
					if(syncType == 0) {
						if(needCacheData) {
							loadMangaList(MangaLoadCallback.RELOAD_TYPE_REMOVE);
						} else {
							requestSync(false);
						}
					} else {
						if(mangaGrid.getMangaCount()==0) {
							mangaGrid.setLoadingState(0);
						}
					}
				}});
		}

		@Override
		public void onRunningChanged(boolean running) {}
	}

	class MangaItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			
			// Null items are ignored; any other item is cast to MangaItem and opens its detail
			// screen.
			Object object = adapterView.getItemAtPosition(position);
			if(object!=null) {
				MangaItem item = (MangaItem) object;
				
				openMangaDetail(item.id, item.name);
			}
		}
		
	}

	/**
	 * Set by requestSync and onSyncStart, and cleared only by onSyncFinished.
	 */
	private boolean loadingInProgress;
	private ReadStatusSyncer syncer;
	/**
	 * 0 means no successful sync yet, so the first non-forced request always passes the time
	 * check.
	 */
	private long lastSyncTime = 0;
	private long lastAttemptTime = 0;
	/**
	 * Separate from handler: it is created with the view, is never nulled by release, and only
	 * carries the delayed refresh runnable.
	 */
	private Handler uiHandler = new Handler();
	private UserInfoChangeListener userInfoListener = new UserInfoChangeListener();
	private Runnable pendingRunnable;
	
	private class UserInfoChangeListener implements UserManager.LogoutListener {

		/**
		 * After logout, refreshUserInfo puts back the default image and title.
		 */
		@Override
		public void onLogout() {
			refreshUserInfo();
		}
		
	}
	
	class CoverBitmapCallback implements ImageLoadQueue.OnBitmapLoadedListener {
		@Override
		public void onBitmapLoaded(String tag, String url, Bitmap bitmap) {
			// A null bitmap is ignored and the current image is kept.
			if(coverImage!=null && bitmap!=null) {				
				coverImage.setImageBitmap(bitmap);
		    }
		}
	}

	/**
	 * mode is the grid's tab index: 0 builds the two-item menu, and any other value builds the
	 * three-item menu handled as type 2.
	 */
	class MangaItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private int mode;
		
		public MangaItemLongClickListener(int mode) {
			this.mode = mode;
		}
		
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View widget, int position, long id) {
			Object object = adapterView.getItemAtPosition(position);

			if(object!=null) {
				MangaItem item = (MangaItem) object;
				if(mode == 0) {
					String[] dialogItems = new String[] {
							getContext().getString(2131690261),
							getContext().getString(2131689477)
					};
					

					AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
					
					dialog.setTitle(item.name);
					dialog.setItems(dialogItems, new MangaItemDialogListener(0, item.id, item.name));
					dialog.setCancelable(true);
					dialog.setNegativeButton(getContext().getString(2131690264), null);						
					Dialog mDialog=dialog.create();
					mDialog.setCancelable(true);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.show();
				} else {
					String[] dialogItems = new String[] {
							getContext().getString(2131690261),
							getContext().getString(2131689474),
							getContext().getString(2131689477)
					};
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
					
					dialog.setTitle(item.name);
					dialog.setItems(dialogItems, new MangaItemDialogListener(2, item.id, item.name));
					dialog.setCancelable(true);
					dialog.setNegativeButton(getContext().getString(2131690264), null);						
					Dialog mDialog=dialog.create();
					mDialog.setCancelable(true);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.show();
				}
				// The long press is consumed only when there is an item under it.
				return true;
			} else {
				return false;
			}
		}
	}

}
