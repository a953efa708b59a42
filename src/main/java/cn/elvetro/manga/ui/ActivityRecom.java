/*
 * Shows a recommendation list and passes on its events. onCreate finds the ViewRecommend in the
 * layout from getLayoutId and registers this activity as its IViewRecommend callback. The view
 * then supplies header items through showHeaders and clicks through the listener methods. Each
 * resume reloads the list if it is stale, start and stop resume and pause the header, and
 * onDestroy releases the loader, the view and the header.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;

import cn.elvetro.manga.logic.BitmapLoader;
import cn.elvetro.manga.logic.RecomItem;
import cn.elvetro.manga.logic.RecomListItem;
import cn.elvetro.manga.logic.RecommendItem;

public class ActivityRecom extends ActivitySubSubTab implements IViewRecommend, RecomListHeaderListener {

	ViewRecommend recommendView = null;
	private ViewRecomListHeader listHeader = null;
	public BitmapLoader recomLoader = null;
	private long lastRefreshTime=0;

	@Override
	public RecomListItem getItem(int section, int index) {
		return null;
	}

	@Override
	public void onItemChanged(RecomListItem item) {
	}

	@Override
	public void onRecomItemClick(RecomItem item) {
	}

	@Override
	public void onRecomHeaderClick(RecomItem item) {
		onRecomItemClick(item);
	}

	/**
	 * Copies the banner item's link fields into a RecomItem so both click paths share
	 * onRecomItemClick, which is empty in this class.
	 */
	@Override
	public void onRecommendClick(RecommendItem item) {
		RecomItem recomItem = new RecomItem();
		recomItem.type = item.linkType;
		recomItem.id = item.linkParam;
		recomItem.title = item.title;
		recomItem.cover = item.imageUrl;
		onRecomItemClick(recomItem);
	}

	/**
	 * Ignores calls before the view exists or with no items. The old header is untracked and
	 * released before a new one is inflated against recommendView without being attached, then
	 * added to the view. It is tracked only when it holds more than one item.
	 */
	@Override
	public void showHeaders(RecomItem[] headerItems) {
		if (recommendView == null)
			return;
		if (headerItems == null)
			return;
		if (listHeader != null) {
			removeTrackedView(listHeader);
			listHeader.release();
		}
		listHeader = (ViewRecomListHeader) LayoutInflater.from(this).inflate(
				R.layout.view_list_recom_header, recommendView, false);
		listHeader.initViews();
		listHeader.setData(headerItems);
		listHeader.setRecomListHeaderListener(this);
		recommendView.addHeader(listHeader);

		if (headerItems.length > 1){
			addTrackedView(listHeader);
		}
	}

	protected int getLayoutId() {
		return R.layout.activity_recom_list;
	}

	protected int getRecomViewId() {
		return R.id.recommend_view;
	}

	// Reloads only on first call or when the last reload is more than 30 minutes old.
	public void refreshIfStale() {
		// A lastRefreshTime of 0 means never loaded; the window is 30 * 60 * 1000 = 1,800,000 ms.
		// The time is stamped before reload, so the window starts even if recommendView is null.
		long current = SystemClock.elapsedRealtime();
		if (lastRefreshTime == 0 || Math.abs(current - lastRefreshTime) > 30 * 60 * 1000) {
			lastRefreshTime = current;
			reload();
		}
	}
	
	public void reload() {
		if (recommendView != null) {
			recommendView.refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getLayoutId());

		recommendView = (ViewRecommend) findViewById(getRecomViewId());

		if (recommendView != null) {
			recommendView.init();
			recommendView.setIViewRecommend(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (recomLoader != null) {
			recomLoader.release();
			recomLoader = null;
		}
		if (recommendView != null) {
			recommendView.setIViewRecommend(null);
			recommendView.release();
			recommendView = null;
		}
		if (listHeader != null) {
			listHeader.release();
			listHeader = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		refreshIfStale();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (listHeader != null) {
			listHeader.resume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (listHeader != null) {
			listHeader.pause();
		}
	}
}
