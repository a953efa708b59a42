/*
 * Shows the locally stored manga list in a ViewFavoriteList and sends actions on the chosen entry
 * to other screens. Each onResume calls refreshList, which rebuilds the items from LocalDatabase,
 * restarts a FavoriteLoadTask and shows the empty view when no items remain. The static helpers
 * all act on selectedMangaId, so the caller must set it before calling them, and their dialogs are
 * built on the parent activity. onCreate binds to ServiceMain through FavoriteServiceConnection
 * and records screen metrics; onDestroy cancels the task, releases the list and unbinds.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.LocalDatabase;
import cn.elvetro.manga.logic.MangaRecord;
import cn.elvetro.manga.logic.ReferSource;
import cn.elvetro.manga.logic.StorageState;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.DraftSync;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.service.ServiceModule;

import java.util.ArrayList;

public class ActivityFavorite extends Activity {
	ViewFavoriteList favoriteList;
	/**
	 * Holds the array from the last getMangas call in refreshList and is replaced on each refresh.
	 */
	MangaRecord mangas[];
	
	/**
	 * Ids are only ever appended here, once per matching record on every refreshList call, so a
	 * repeated refresh adds the same id again.
	 */
	ArrayList favoriteIds = new ArrayList();	
	private FavoriteListListener listListener = new FavoriteListListener(this);
	
	/**
	 * None of these three service fields is assigned in this class, so they stay null unless set
	 * from outside it.
	 */
	DownloadService downloadService = null;
	DraftSync readerService = null;
	ServiceModule networkService = null;	
	private FavoriteLoadTask loadTask = null;
	private FavoriteServiceConnection serviceConnection;
	
	private TextView emptyView = null;
	
	/**
	 * Filled once in onCreate from the default display's metrics.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	double screenSize = 0;
	
	final String getStringById(int resId) {
		return getResources().getString(resId);
	}

	/**
	 * Shared selection read by openDetail and every static helper below; it is 0 until the list
	 * listener sets it.
	 */
	int selectedMangaId = 0;
	final void openDetail(){
		Intent i = new Intent();
		// Uses the parent activity as the context because ActivityHome hosts this screen as a tab.
		i.setClass(getParent(), ActivityDetail2.class);
		i.putExtra("refer", ReferSource.FAVORITE);
		i.putExtra("fromNet", true);
		i.putExtra("mangaId", selectedMangaId);
		startActivity(i);
	}
	
	// Opens the picture viewer when a reading position is stored, else the detail page
	static void startReading(ActivityFavorite activity){
		// Storage not ready takes the first message and a full storage the second; 0 means reading
		// may go ahead.
		int msgId;
		if(!StorageState.isReady())
			msgId = 2131296430;
		else if(StorageState.isFull())
			msgId = 2131296431;
		else
			msgId = 0;
		
		// When a message is set, only the dialog is shown and the reading branch below is skipped.
		if(msgId != 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
			builder.setMessage(activity.getString(msgId));
			builder.setCancelable(false);
			builder.setPositiveButton(activity.getString(2131296260), new FavoriteAlertListener(activity));
			builder.show();
		}
		
		if(msgId == 0){
			LocalDatabase localDB = new LocalDatabase();
			int chapterId;
			// If the database fails to open, chapterId stays 0 and the detail page opens instead
			// of the viewer.
			if(localDB.open(activity)){
				MangaRecord r = localDB.findManga(activity.selectedMangaId);
				chapterId = (r != null)? r.chapterId: 0;
				localDB.close();
			}else{
				chapterId = 0;
			}
			
			if(chapterId == 0){
				activity.openDetail();
			}else{
				Intent i = new Intent(activity, ActivityViewPicture.class);
				Bundle b = new Bundle();
				b.putInt("mangaid", activity.selectedMangaId);
				i.putExtras(b);
				activity.startActivity(i);
			}
		}
	}
	
	static void openBookmarks(ActivityFavorite activity){
		Intent i = new Intent(activity, ActivityBookmark.class);
		Bundle b = new Bundle();
		b.putInt("mangaid", activity.selectedMangaId);
		b.putBoolean("fromViewPic", false);
		i.putExtras(b);
		activity.startActivity(i);
	}
	
	static void openDownloadManager(ActivityFavorite activity){
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("downloadMarType", 2);
		b.putInt("downLoadMarMangaId", activity.selectedMangaId);
		// The title is looked up in the list by manga id, not by position.
		b.putString("downLoadMarMangaTitle", activity.favoriteList.getItemTitle(activity.selectedMangaId));
		i.setClass(activity.getParent(), ActivityDownloadManager.class);
		i.putExtras(b);
		activity.startActivity(i);
	}
	
	static void confirmDelete(ActivityFavorite activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
		// The manga title is filled into the confirmation text; FavoriteDeleteListener and
		// FavoriteCancelListener handle the two buttons.
		builder.setMessage(String.format(activity.getStringById(2131296348), activity.favoriteList.getItemTitle(activity.selectedMangaId)));
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getStringById(2131296260), new FavoriteDeleteListener(activity));
		builder.setNegativeButton(activity.getStringById(2131296261), new FavoriteCancelListener(activity));
		builder.show();
	}
	
	public final void refreshList(){		
		// Clearing first keeps repeated refreshes from stacking items; if the database fails to
		// open, the list stays empty.
		favoriteList.clearItems();
		LocalDatabase localDB = new LocalDatabase();
		if(localDB.open(this)){
			mangas = localDB.getMangas();
			if(mangas != null){
				for(int i=0;i<mangas.length;i++){
					if(mangas[i].title.equals(this.getString(R.string.type_favorite_text)))
						favoriteIds.add(mangas[i].id);
					favoriteList.addItem(mangas[i].id, mangas[i].chapterId, mangas[i].status, mangas[i].title, mangas[i].readInfo, mangas[i].updateInfo, "");
				}
				
				favoriteList.refreshAdapter();						
				
				// Any earlier load is cancelled before a new one starts, so only one task runs at
				// a time.
				if(loadTask != null)
					loadTask.cancel(true);
				loadTask = new FavoriteLoadTask(this);
				loadTask.execute();
				favoriteList.reloadImages();
				favoriteList.preloadVisible();
				
			}
			
			localDB.close();
		}

		// The empty view also appears when the database could not be opened, since the list was
		// already cleared.
		emptyView.setVisibility((favoriteList.getItemCount()>0)? View.GONE: View.VISIBLE);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_favorite);
		
		favoriteList = (ViewFavoriteList)findViewById(R.id.FavoriteList);
		favoriteList.setListener(listListener);
	    emptyView = (TextView)findViewById(R.id.txtEmpty);
	    
	    
	    final AnalyticsManager am = AnalyticsManager.getInstance();
	    am.attach(this);
	    
	    Intent i = new Intent(ActivityFavorite.this, ServiceMain.class);
	    serviceConnection = new FavoriteServiceConnection(this) ;
	    // Binds through the application context, and onDestroy unbinds through the same context.
	    getApplicationContext().bindService(i, serviceConnection, BIND_AUTO_CREATE);
				
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    screenWidth = dm.widthPixels;
    	screenHeight = dm.heightPixels;
    	// Diagonal in inches from pixels over dpi; for example 1080x1920 at 480 dpi gives
    	// sqrt(2.25² + 4²) ≈ 4.59.
    	screenSize = Math.sqrt(Math.pow(dm.widthPixels/dm.xdpi, 2) + Math.pow(dm.heightPixels/dm.ydpi, 2));
	}
		
    @Override
	protected void onDestroy() {
    	final AnalyticsManager am = AnalyticsManager.getInstance();
	    am.detach();

    	// The task is cancelled before the list is released and nulled.
    	if(loadTask != null)
			loadTask.cancel(true);
		loadTask = null;
			
		favoriteList.release();
		favoriteList = null;

		if(serviceConnection != null)
			getApplicationContext().unbindService(serviceConnection);
		
		super.onDestroy();
	}
	
    @Override
	protected void onPause() {
    	AnalyticsManager.pause(this);
		super.onPause();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	AnalyticsManager.resume(this);
	    // Refreshing on every resume shows changes made on other screens.
	    refreshList();
	}
}
