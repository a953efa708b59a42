/*
 * Hosts three tabs (favorites, history and local manga, in that order) built in onCreate through
 * ActivitySubTab.addTab. refreshFavorites switches to tab 0 and casts the current activity to
 * ActivityFavorite, so the favorites tab must stay first.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.logic.AnalyticsManager;

public class ActivityHome extends ActivitySubTab{
	
	public final void refreshFavorites(){
        setCurrentTab(0);
		// The cast holds only because setCurrentTab(0) has just selected the favorites tab.
		ActivityFavorite a = (ActivityFavorite)getCurrentActivity();
		a.refreshList();		
	}	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
	    final AnalyticsManager am = AnalyticsManager.getInstance();
	    am.attach(this);
        
        Intent i = new Intent(this, ActivityFavorite.class);
        Intent j = new Intent(this, ActivityHistory.class);
        Intent k = new Intent(this, ActivityLocalManga.class);
        
        addTab(getString(R.string.title_my), i);
        addTab(getString(R.string.title_history), j);
        addTab(getString(R.string.title_local), k);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
