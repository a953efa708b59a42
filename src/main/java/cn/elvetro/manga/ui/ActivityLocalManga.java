/*
 * Lists the manga found under the storage path that ActionRouter reports, loading them in a
 * LocalMangaLoadTask that restarts on each resume and each status-box retry. Items open through
 * LocalMangaItemListener. openReader resets the stored last read path to empty before starting
 * ActivityLocalReader. getPathType sorts a path by its extension and by whether a folder holds
 * entries that ChapterFilter accepts.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.elvetro.manga.logic.ActionRouter;
import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.LocalMangaDatabase;
import cn.elvetro.manga.logic.LocalMangaRecord;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ActivityLocalManga extends Activity
	implements ViewDownloadStatusBox.OnStatusBoxButtonListener {
	private ListView mangaList;
	List mangas = new ArrayList();
	LocalMangaAdapter adapter = null;
	private LocalMangaLoadTask loadTask = null;
    ViewDownloadStatusBox downloadStatusBox = null;
    
    String storagePath = "";
	
    // Returns 1 for an archive or a folder without matching entries, 0 for a folder with them, -1 if the path is no folder
    static int getPathType(String path) {
    	int type;
    	// The extension check is case-insensitive: "a.ZIP" gives 1 without touching the disk. A
    	// folder with matching entries gives 0; an empty folder, or a null from listFiles, gives
    	// 1.
    	if(!path.toLowerCase().endsWith(".buka") && !path.toLowerCase().endsWith(".zip") && !path.toLowerCase().endsWith(".rar")){
    		File file = new File(path);
    		if(file.exists() && file.isDirectory()){
    			File[] files = file.listFiles(new ChapterFilter());
    			type = (files != null && files.length != 0)? 0: 1;
    		}else{
    			type = -1;
    		}
    	}else{
    		type = 1;
    	}
    	return type;
    }
    
    /**
     * Each call returns a new DirectoryFilterFactory.
     */
    public static FileFilter directoryFilter() {
    	return new DirectoryFilterFactory();
    }
    
    static void openReader(ActivityLocalManga activity, String path, String title) {
    	LocalMangaDatabase localMangaLib = new LocalMangaDatabase();
    	if(localMangaLib.open(activity)){
    		LocalMangaRecord r = localMangaLib.find(path);
    		// Opening from this list always starts with an empty last read path; an existing
    		// record is written only when its path is not already empty.
    		if(r == null)
    			localMangaLib.add(path, "");
    		else if(!r.lastReadPath.equals(""))
    			localMangaLib.update(path, "", 0);
    		localMangaLib.close();
    	}
    	
    	Intent i = new Intent(activity, ActivityLocalReader.class);
    	i.putExtra("mangaPath", path);
    	i.putExtra("pageInfoTitle", title);
    	// The title fills both the page-info title and the manga name.
    	i.putExtra("mangaName", title);
    	activity.startActivity(i);
    }
    
	private void reloadMangas(){
		mangas.clear();
		adapter.notifyDataSetChanged();
		// init runs before getStoragePath on each reload, so the path is read again every time.
		ActionRouter.init();
		storagePath = ActionRouter.getStoragePath();
	
		// The earlier task is cancelled so only one load runs at a time.
		if(loadTask != null)
			loadTask.cancel(true);
		loadTask = new LocalMangaLoadTask(this);
		loadTask.execute();
	}
	
    @Override
    public final void onRetry(int status) {
        reloadMangas();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_local_manga);
		
		adapter = new LocalMangaAdapter(this);
		mangaList = (ListView)this.findViewById(R.id.LocalMangaList);
		mangaList.setAdapter(adapter);
		mangaList.setOnItemClickListener(new LocalMangaItemListener(this));

        downloadStatusBox = (ViewDownloadStatusBox)findViewById(R.id.DownloadStatusBox);
        downloadStatusBox.init();
        downloadStatusBox.setIDownloadStatusBoxBtn(this);
        
		final AnalyticsManager am = AnalyticsManager.getInstance();
	    am.attach(this);
	}

	@Override
	protected void onDestroy() {
		if(loadTask != null)
			loadTask.cancel(true);
		loadTask = null;
		
		if(mangaList != null){
			mangaList.setAdapter(null);
			mangas.clear();
			// The list is nulled after onDestroy.
			mangas = null;
		}

        AnalyticsManager.getInstance().detach();
        super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		AnalyticsManager.pause(this);
		super.onPause();
	}
	
	@Override
	 protected void onResume() {
		// The reload runs before super.onResume, on every resume.
		reloadMangas();
		super.onResume();
		AnalyticsManager.resume(this);
	 }
}
