/*
 * Shows a wallmap view with a download status box, loads its content through a WallmapLoadTask,
 * and opens a manga detail or category list screen when an item is chosen. In onCreate the panel
 * type is read from the "type" extra, the views are bound, the status box gets a
 * DownloadStatusListener, and reloadData starts the first load. At most one load task is kept in
 * loadTask; reloadData and onDestroy cancel it before replacing or dropping it.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.ConfigDefaults;

public class ActivityWallmapPanel extends Activity implements WallmapItemListener
{		
	ViewWallmap  wallmapView = null;
	
	ConfigDefaults config = null;
	
	private WallmapLoadTask loadTask = null;

	ViewDownloadStatusBox downloadStatusBox = null;
	int panelType = ConfigDefaults.PANEL_TYPE_INITIAL;
	
	/**
	 * Cancels any running load before creating a new one, so the status box, which shows loading
	 * here, is fed by one task at a time.
	 */
	final void reloadData()
	{
		downloadStatusBox.showLoading();
		if (loadTask != null) {
			loadTask.cancel(true);
		}		

		loadTask = new WallmapLoadTask(this); 
		loadTask.execute();
	}
	@Override
	public final void onWallmapItemSelected(int type, int id, String title) {
		// Type 1 passes id as the manga id to the detail screen; type 2 passes id as the category,
		// with the title, to the category list; any other type is ignored.
		switch (type) {
			case 1: // 漫画详情
				Intent intent = new Intent();
				intent.setClass(this, ActivityDetail2.class);
				intent.putExtra("fromNet", true);
				intent.putExtra("mangaId", id);
				this.startActivity(intent);
			break;
		case 2: // 分类列表
			Intent classifyIntent = new Intent();
			classifyIntent.putExtra("title", title);
			classifyIntent.putExtra("a2z", false);
			classifyIntent.putExtra("category", id);
			classifyIntent.setClass(this, ActivityClassifyList.class);
			this.startActivity(classifyIntent);
			break;
		default:
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Read before super.onCreate; PANEL_TYPE_DEFAULT is used when the intent has no "type"
    	// extra.
    	this.panelType = this.getIntent().getIntExtra("type", ConfigDefaults.PANEL_TYPE_DEFAULT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallmap_panel); 
        
    	wallmapView = (ViewWallmap)findViewById(R.id.id_wallmap);
    	
    	downloadStatusBox = (ViewDownloadStatusBox)findViewById(R.id.id_download_status_box);
    	downloadStatusBox.setIDownloadStatusBoxBtn(new DownloadStatusListener(this));
    	
    	reloadData();
    	AnalyticsManager.getInstance().onActivityCreated(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	AnalyticsManager.getInstance().onActivityDestroyed();
       	// The load is cancelled before the wallmap view is released and nulled, so no task from
       	// reloadData is left running after the screen is gone.
       	if (loadTask != null) {
       		loadTask.cancel(true);
       	}
       	loadTask = null;
       	
       	wallmapView.release();
       	wallmapView = null;
    }
    
    @Override
    protected void onPause() {
    	AnalyticsManager.onPause(this);
    	super.onPause();
    }    
    @Override
    protected void onResume() {

    	super.onResume();
    	AnalyticsManager.onResume(this);

    	wallmapView.requestFocus();
    }   
}
