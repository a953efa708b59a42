/*
 * Shows a list of new manga loaded by LoadNewTask. loadData starts a task only when no load is
 * flagged, and both load-more from the list and retry from the status box go through it. When
 * pageMode is 0 the loading state appears in the status box; otherwise it appears in the list
 * footer. A tapped entry opens ActivityDetail2 with the list's item id, the network flag set and
 * NEW_ARRIVALS as the source.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.ReferSource;
import cn.elvetro.manga.logic.RequestData_Search;

public class ActivityNew extends Activity implements
	AdapterView.OnItemClickListener, 
	ViewDownloadStatusBox.OnStatusBoxButtonListener,
	DataChangeListener {
	ViewMangaList mangaList;
	RequestData_Search requestData;
	/**
	 * While true, loadData starts no new task; it is not changed in this class.
	 */
	boolean loading = false;
	/**
	 * 0 shows loading in the full status box; any other value uses footer state 1 of the list.
	 */
	int pageMode = 0;
	ViewDownloadStatusBox statusBox = null;

	private void loadData() {
		if (!loading) {
			if (pageMode==0) {
				statusBox.showLoading();
			} else {
				mangaList.setFooterState(1);
			}
			LoadNewTask task = new LoadNewTask(this);
			task.execute();
		}
	}

	@Override
	public final void onLoadMore() {
		loadData();
	}

	@Override
	public final void onRetry(int actionId) {
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903080);

		mangaList = (ViewMangaList)findViewById(R.id.mangaList);

		statusBox = (ViewDownloadStatusBox)findViewById(R.id.statusBox);
		statusBox.init();
		statusBox.setIDownloadStatusBoxBtn(this);

		mangaList.setOnItemClickListener(this);
		mangaList.setLoadMoreListener(this);
		AnalyticsManager.getInstance().init(this);

		loadData();
	}

	@Override
	protected void onDestroy() {
		AnalyticsManager.getInstance().destroy();
		// The list is released and dropped before super.onDestroy.
		mangaList.release();
		mangaList = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, 
			View view,
			int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityDetail2.class);
		intent.putExtra("fromNet", true);
		intent.putExtra("mangaId", mangaList.getItemId(position));
		intent.putExtra("refer", ReferSource.NEW_ARRIVALS);
		startActivity(intent);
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
