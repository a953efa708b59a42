/*
 * Lists the chapters of one local manga, named by the mangaName and mangaPath extras, in a
 * ListView whose header holds status text and a retry button. Each resume reads the last read path
 * from LocalMangaDatabase, clears the chapters and restarts a ChapterLoadTask. The retry button
 * and the status box both lead back to reloadChapters. openReader can save the chosen last read
 * path before starting ActivityLocalReader. The chapters list, adapter and header views are fields
 * shared with the task and listener classes built here.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.LocalMangaDatabase;
import cn.elvetro.manga.logic.LocalMangaRecord;

import java.util.ArrayList;

public class ActivityLocalChapter extends Activity
	implements ViewDownloadStatusBox.OnStatusBoxButtonListener{
	String mangaName = "";
	String mangaPath = "";
	ArrayList chapters = new ArrayList();
	ChapterAdapter chapterAdapter = null;
	
	private ListView chapterList;
	private ChapterLoadTask loadTask = null;
	
	RelativeLayout headerLayout = null;
	TextView headerText = null;
	private Button retryButton = null;
	
	/**
	 * Read again in onCreate and on every resume, so returning from the reader shows the latest
	 * value.
	 */
	String lastReadPath ="";
	
	private View headerView = null;
	
	ViewDownloadStatusBox downloadStatusBox = null;
	
	/**
	 * Returns an empty string when the database fails to open or holds no record for the path.
	 */
	private String findLastRead(String mangaPath){
		String lastRead = "";
	    LocalMangaDatabase localMangaLib = new LocalMangaDatabase();
 	    LocalMangaRecord r;
 	    if(localMangaLib.open(this)){
 	    	r = localMangaLib.find(mangaPath);
 	    	if(r != null)
 	    		lastRead = r.lastReadPath;
 	    	localMangaLib.close();
 	    }
 	    
 	    return lastRead;
	}

    private void reloadChapters()
    {
        // The header is hidden and the old rows are removed before the new load starts.
        headerLayout.setVisibility(View.GONE);
        chapters.clear();
        chapterAdapter.notifyDataSetChanged();

        // Cancelling the earlier task keeps one load running at a time.
        if(loadTask != null)
            loadTask.cancel(true);
        loadTask = new ChapterLoadTask(this);
        loadTask.execute();
    }
    
    // Optionally stores the last read path, then opens the local reader
    static void openReader(ActivityLocalChapter activity, String path, String lastRead, boolean updateRecord){
    	if(updateRecord){
    		LocalMangaDatabase localMangaLib = new LocalMangaDatabase();
    		if(localMangaLib.open(activity)){
    			LocalMangaRecord r = localMangaLib.find(path);
    			// A missing record is added; an existing one is written only when the stored path
    			// differs, with 0 as the third argument.
    			if(r == null)
    				localMangaLib.add(path, lastRead);
    			else if(!r.lastReadPath.equals(lastRead))
    				localMangaLib.update(path, lastRead, 0);
    			localMangaLib.close();
    		}
    	}
    	
    	Intent i = new Intent(activity, ActivityLocalReader.class);
    	i.putExtra("mangaPath", path);
    	// The name comes from the activity, not from the chosen path.
    	i.putExtra("mangaName", activity.mangaName);
    	activity.startActivity(i);
    }
    
    @Override
    public final void onRetry(int status) {     
        reloadChapters();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chapter);
		
		Intent i = getIntent();
    	mangaName = i.getStringExtra("mangaName");
    	mangaPath = i.getStringExtra("mangaPath");
    	// finish() does not return from onCreate, so the setup below still runs.
    	if(mangaName == null || mangaPath == null)
    		this.finish();
    	
    	ImageButton btnBack = (ImageButton)findViewById(R.id.btnChapterBack);
		btnBack.setOnClickListener(new FinishOnClickListener(this));
    	
    	lastReadPath = this.findLastRead(mangaPath);

    	final TextView txtMangaName = (TextView)this.findViewById(R.id.txtMangaName);
    	txtMangaName.setText(mangaName);

        downloadStatusBox = (ViewDownloadStatusBox)findViewById(R.id.DownloadStatusBox);
        downloadStatusBox.init();
        downloadStatusBox.setIDownloadStatusBoxBtn(this);
        
		// The header is inflated with no parent and only attached to the list below.
		headerView = this.getLayoutInflater().inflate(R.layout.layout_chapter_header, null);
		headerLayout = (RelativeLayout)headerView.findViewById(R.id.ChapterHeaderLayout);
		headerText = (TextView)headerView.findViewById(R.id.ChapterHeaderText);
		
		retryButton = (Button)headerView.findViewById(R.id.BtnRetry);
		retryButton.setOnClickListener(new LocalChapterRetryListener(this));
		
		chapterAdapter = new ChapterAdapter(this);
		
		chapterList = (ListView)findViewById(R.id.ChapterList);
		
		// The header is added before setAdapter, as older Android versions require.
		chapterList.addHeaderView(headerView);
		chapterList.setAdapter(chapterAdapter);

		chapterList.setOnItemClickListener(new LocalChapterItemListener(this));
		
        final AnalyticsManager am = AnalyticsManager.getInstance();
	    am.attach(this);
	}
	
	@Override
	protected void onPause() {
		AnalyticsManager.pause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(loadTask != null)
			loadTask.cancel(true);

        // The adapter and header are detached before the chapter list is cleared.
        if(chapterList != null)
        {
            chapterList.setAdapter(null);
            if(headerView != null)
                chapterList.removeHeaderView(headerView);
            chapterAdapter = null;
            chapters.clear();
        }

        AnalyticsManager.getInstance().detach();
		super.onDestroy();
	}

	@Override
	 protected void onResume() {
		// The last read path is updated before reloading, so the new load sees the current value.
		lastReadPath = findLastRead(mangaPath);
		reloadChapters();		
		super.onResume();
		AnalyticsManager.resume(this);
	}
}
