/*
 * Two-tab screen built with ActivitySubTab's addTab, one tab hosting ActivityType and one hosting
 * ActivityAtoZ, each labelled from a string resource. Analytics are attached on create and
 * detached on destroy, using the tab variants pauseTab and resumeTab around pause and resume.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AnalyticsManager;

public class ActivityClassify extends ActivitySubTab {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsManager.getInstance().attach(this);

		Intent intentTypeList = new Intent(this, ActivityType.class);
		Intent intentAtoZ = new Intent(this, ActivityAtoZ.class);

		addTab(getString(R.string.classify_type), intentTypeList);
		addTab(getString(R.string.classify_a2z), intentAtoZ);
	}
	
	@Override
	protected void onDestroy() {
		AnalyticsManager.getInstance().detach();
		super.onDestroy();
	};
	
	@Override
	protected void onPause() {
		AnalyticsManager.pauseTab(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.resumeTab(this,false);
	}
}
