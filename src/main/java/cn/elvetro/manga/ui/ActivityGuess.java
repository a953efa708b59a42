/*
 * Shows a list of manga loaded through a GuessHelper and opens the detail screen for the tapped
 * entry. The helper's refresh runs once in onCreate and again each time the status box reports a
 * retry through onRetry. An optional "title" extra replaces the header text, and the back button
 * finishes the activity. Analytics attach in onCreate and detach in onDestroy.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.ReferSource;

public class ActivityGuess extends Activity
	implements AdapterView.OnItemClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener{
	
	ViewMangaList mangaList = null;
	ViewDownloadStatusBox downloadStatusBox = null;
    
    /**
     * Built during field initialisation, before onCreate has set up any views.
     */
    private GuessHelper guessHelper = new GuessHelper(this);
    
    @Override
    public final void onRetry(int status) {
    	guessHelper.refresh();
    }	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guess);
		
	     	     
	    mangaList = (ViewMangaList)findViewById(R.id.MangaList);
	    mangaList.setOnItemClickListener(this);
	    
	    downloadStatusBox = (ViewDownloadStatusBox)findViewById(R.id.DownloadStatusBox);
	    downloadStatusBox.init();
	    downloadStatusBox.setIDownloadStatusBoxBtn(this);	    
	    
	    final TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
	    String s = getIntent().getStringExtra("title");
	    // Without the extra, the layout's own title text stays.
	    if(s != null)
	    	txtTitle.setText(s);
	    
	    ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(new FinishOnClickListener(this));

	    // The first load runs after the list and status box are set up, because onRetry
	    // and the helper refresh depend on them.
	    guessHelper.refresh();	    
	    final AnalyticsManager am = AnalyticsManager.getInstance();
	    am.attach(this);
	}

    @Override
    protected void onDestroy() {
    	final AnalyticsManager am = AnalyticsManager.getInstance();
	    am.detach();
	    
    	// After onDestroy the list is null.
    	mangaList.release();
    	mangaList = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent i = new Intent();
		i.setClass(this, ActivityDetail2.class);
		i.putExtra("fromNet", true);
		// The mangaId extra is the long returned by getItemId for the tapped position.
		i.putExtra("mangaId", mangaList.getItemId(position));
		i.putExtra("refer", ReferSource.GUESS);
		startActivity(i);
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
	}
}
