/*
 * Lists titles for one A–Z letter or one category, with a download status box and a back button.
 * onCreate reads the title, the mode and either the letter or the category from the intent, then
 * calls controller.load(). Further pages come through onLoadMore and retries through onRetry, both
 * handled by the controller. Tapping a row opens ActivityDetail2 for that row's id with a refer
 * code that carries the category.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.ReferSource;

public class ActivityClassifyList extends Activity implements
		AdapterView.OnItemClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener, DataChangeListener {

	boolean busy = false;
	ViewMangaList mangaList = null;
	ViewDownloadStatusBox downloadBox = null;
	private ClassifyListController controller = new ClassifyListController(this);

	int category = 0;

	boolean hasInit = false;
	String initLetter = "";
	private boolean isAtoZ;

	@Override
	public final void onLoadMore() {
		if (!busy) {
			controller.refresh();
		}
	}

	@Override
	public final void onRetry(int position) {
		controller.load();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title);

		mangaList = (ViewMangaList) findViewById(R.id.manga_list_pull);
		mangaList.setOnItemClickListener(this);
		mangaList.setLoadMoreListener(this);

		downloadBox = (ViewDownloadStatusBox) findViewById(R.id.download_status_box);
		downloadBox.init();
		downloadBox.setIDownloadStatusBoxBtn(this);

		Intent intent = getIntent();
		TextView tv_title = (TextView) findViewById(R.id.btn_title);
		tv_title.setText(intent.getStringExtra("title"));

		// Defaults to true, so an intent without a2z takes the letter path, stores init and leaves
		// category at 0.
		isAtoZ = intent.getBooleanExtra("a2z", true);
		if (isAtoZ) {
			initLetter = intent.getStringExtra("init");
			hasInit = true;
		} else {
			category = intent.getIntExtra("category", 0);
		}

		AnalyticsManager.getInstance().attach(this);

		controller.load();
		((ImageButton) findViewById(R.id.title_back))
				.setOnClickListener(new FinishOnClickListener(this));
	}

	@Override
	protected void onDestroy() {
		AnalyticsManager.getInstance().detach();
		mangaList.release();
		mangaList = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityDetail2.class);
		intent.putExtra("fromNet", true);

		intent.putExtra("mangaId", mangaList.getItemId(position));
		// CLASSIFY is OR'ed with category; in letter mode category is 0, so only CLASSIFY is sent.
		intent.putExtra("refer", ReferSource.CLASSIFY | category);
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
