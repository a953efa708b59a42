/*
 * Runs the search page: an autocomplete input with a suggestion adapter, search and clear buttons,
 * a result box and a manga list. History loads in onCreate; suggestions and searches go through
 * suggestLoader. Text changes, key presses and suggestion clicks reach the loaders through the
 * listener objects built in onCreate. Back first clears the input and search, and only on an empty
 * input asks the hosting ActivityMain to go home. Entries in the list or result box open
 * ActivityDetail2 with SEARCH as the source.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.elvetro.manga.logic.AnalyticsManager;
import cn.elvetro.manga.logic.ReferSource;

import java.util.ArrayList;

public class ActivitySearch extends Activity
	implements 
	AdapterView.OnItemClickListener, 
	ViewDownloadStatusBox.OnStatusBoxButtonListener,
	DataChangeListener,
	SearchClickListener {
	AutoCompleteTextView searchInput;
	ImageButton searchButton;
	boolean isLoading = false;
	boolean autoSearch = true;
	ViewDownloadStatusBox statusBox = null;
	ViewSearchResultBox resultBox = null;
	RelativeLayout rootLayout = null;

	/**
	 * The loaders are built with this activity before onCreate has found any views.
	 */
	HistoryLoader historyLoader = new HistoryLoader(this);
	SearchLoader suggestLoader = new SearchLoader(this);
	ViewMangaList mangaList = null;

	boolean firstLoad = true;
	boolean showSuggest = true;

	SearchStateListener inputStateListener = new SearchStateListener(this);
	@Override
	public final void onLoadMore() {
		// No more results are requested while a load is flagged.
		if (!isLoading) {
			suggestLoader.reload();
		}
	}

	@Override
	public final void onRetry(int actionId) {
		// Retry ids: 0 reloads history, 1 reloads all suggestions, 2 clears the input and runs an
		// empty search; other ids do nothing.
		switch(actionId) {
			case 0:
				historyLoader.load();
				break;
			case 1:
				suggestLoader.loadAll();
				break;
			case 2:
			{
				searchInput.setText("");
				suggestLoader.search("");
				break;
			}
		}
	}

	@Override
	public final void openDetail(int mangaId) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityDetail2.class);
		intent.putExtra("mangaId", mangaId);
		intent.putExtra("refer", ReferSource.SEARCH);
		startActivity(intent);
	}


	@Override
	public void onBackPressed() {
		String text = searchInput.getText().toString();
		// A non-empty input is cleared and searched again as "", so back does not leave the page.
		if (!text.equals("")) {
			// 清空搜索框
			searchInput.setText("");
			suggestLoader.search("");
		} else {
			((ActivityMain)getParent()).goHome();
		}
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903049);

        rootLayout = (RelativeLayout)findViewById(R.id.body);

        statusBox = (ViewDownloadStatusBox)findViewById(R.id.statusBox);
        statusBox.init();
        statusBox.setIDownloadStatusBoxBtn(this);

        resultBox = (ViewSearchResultBox)findViewById(R.id.resultBox);
        resultBox.initViews();
        resultBox.setListener(this);

        mangaList = (ViewMangaList)findViewById(R.id.mangaList);
        mangaList.setOnItemClickListener(this);
        mangaList.setLoadMoreListener(this);
        AnalyticsManager.getInstance().init(this);
        historyLoader.load();

        searchInput = (AutoCompleteTextView)findViewById(R.id.searchInput);
        SuggestAdapter suggestAdapter = new SuggestAdapter(this, new ArrayList());
        searchInput.setAdapter(suggestAdapter);
        searchInput.setOnItemClickListener(new SuggestItemClickListener(this));

        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnKeyListener(new SearchKeyListener(this));

        searchButton = (ImageButton)findViewById(R.id.btnDosearch);
        searchButton.setOnClickListener(new SearchButtonListener(this));
        
        ImageButton clearButton = (ImageButton)findViewById(R.id.btnClearsearch);
        clearButton.setOnClickListener(new ClearButtonListener(this));
    }

	@Override
	protected void onDestroy() {
		AnalyticsManager.getInstance().destroy();
		// The adapter and list are detached before the activity goes away.
		searchInput.setAdapter(null);
		mangaList.release();
		mangaList = null;

		resultBox.clearResults();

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
		intent.putExtra("refer", ReferSource.SEARCH);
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
