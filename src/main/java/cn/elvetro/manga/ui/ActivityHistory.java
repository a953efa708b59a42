/*
 * Lists the reading history from LocalDatabase and lets the user open or manage an entry.
 * refreshList rebuilds the list on every resume and after removeHistory deletes a row. A tap opens
 * the detail screen. A long press stores the id in longPressedId and shows a three-item menu
 * handled by HistoryActionListener, with this activity acting as the list's HistoryListener.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.LocalDatabase;
import cn.elvetro.manga.logic.MangaRecord;
import cn.elvetro.manga.logic.ReferSource;

public class ActivityHistory extends Activity implements HistoryListener{
	private ViewHistoryList historyList;
	private MangaRecord histories[];
	
	/**
	 * Set on each long press so the menu listener knows which entry was chosen; it is 0 before the
	 * first one.
	 */
	int longPressedId = 0;
	
	private TextView emptyView = null;
	
	final void refreshList(){
		// The list is cleared first, so a failed database open leaves it empty and shows the empty
		// view.
		historyList.clearItems();
		LocalDatabase localDB = new LocalDatabase();
		if(localDB.open(this)){
			histories = localDB.getHistories();
			if(histories != null){
				for(int i=0;i<histories.length;i++){			
					historyList.addItem(histories[i].id, histories[i].title, histories[i].readInfo);
				}
				historyList.refreshAdapter();
			}
			
			localDB.close();
		}
		
		emptyView.setVisibility((historyList.getItemCount()>0)? View.GONE: View.VISIBLE);
	}
	
	static void removeHistory(ActivityHistory activity, int id){
		LocalDatabase localDB = new LocalDatabase();
		if(localDB.open(activity)){
			localDB.deleteHistory(id);
			localDB.close();
		}
		// Refreshes even when the database could not be opened, so the shown list always matches
		// what was read.
		activity.refreshList();
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);

	     setContentView(R.layout.layout_history);
	     
	     historyList = (ViewHistoryList)findViewById(R.id.HistoryList);
	     historyList.setListener(this);	     
	     
	     final AnalyticsManager am = AnalyticsManager.getInstance();
		 am.attach(this);
		 
		 emptyView = (TextView) findViewById(R.id.txtEmpty);
	 }
	 
	@Override
    protected void onDestroy() {
		final AnalyticsManager am = AnalyticsManager.getInstance();
	    am.detach();
	    
	    historyList.release();
		historyList = null;
		
		super.onDestroy();
	}
	
	final void openDetail(int mangaId){
		Intent i = new Intent();
		// The parent activity is the context because ActivityHome hosts this screen as a tab.
		i.setClass(getParent(), ActivityDetail2.class);
		i.putExtra("refer", ReferSource.HISTORY);
		i.putExtra("fromNet", true);
		i.putExtra("mangaId", mangaId);
		startActivity(i);
	}

	@Override
	public final void onMangaClick(int id){
		openDetail(id);
	}

	@Override
	public final void onMangaLongClick(int id){
		longPressedId = id;

		// The item order fixes the index passed to the listener: 0 deletes all, 1 deletes one, 2
		// opens the bookmark.
		String[] items = {
				getString(R.string.menuHistoryDeleteAll),
				getString(R.string.menuHistoryDeleteOne),
				getString(R.string.menuHistoryBookmark)
				};
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
        builder.setTitle(historyList.getItemName(id));
       
        builder.setItems(items, new HistoryActionListener(this));
		// A null listener means Cancel only dismisses the dialog.
		builder.setNegativeButton(getString(R.string.txtCancel), null);
		builder.show();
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
        this.refreshList();
	}
}
