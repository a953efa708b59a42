/*
 * Search results screen built on the shared manga grid: onCreate reads the keyword from the
 * intent, disables the sort panel and reloads the grid. createRequestData builds each page from
 * the keyword field, so the keyword must be assigned before the reload. Each page comes from
 * MangaApi; exhibition entries are placed ahead of ordinary items, a zero-result recommendation
 * view is inflated on the UI thread when the response asks for it, and the keyword is recorded in
 * search history with a result flag. onPageLoaded opens a tapped item in the screen that matches
 * its type, passing the keyword as the referral parameter.
 */
package cn.elvetro.manga.ui;


import app.util.BukaUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.ComicShowSearchInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RequestData_Search;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.download.activity.ActivityComicShow;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;

/**
 * 搜索结果界面
 * @see cn.elvetro.manga.ui.ActivityMangaGrid
 */
public class ActivitySearchResult extends ActivityMangaGrid {
	private String keyword = "";

	@Override
	protected String getTitleText() {
		// Reads the intent extra directly, so the title does not depend on the keyword field
		// having been set yet.
		return String.format(getString(R.string.search_title), getIntentString("searchKeyWord"));
	}

	@Override
	public RequestData_Search createRequestData(int start, int count) {
		MangaApi mangaApi = new MangaApi();
		RequestData_Search requestDataSearch;
		// Only the keyword, start offset and page size vary between calls; every other search
		// argument is fixed.
		requestDataSearch = mangaApi.search(keyword, 0, 0, "", start, count, true, 15);
		if (null == requestDataSearch) {
			return null;
		}

		// The merge and the recommendation view only apply to a successful response.
		if (requestDataSearch.retCode == 0) {
			if (requestDataSearch.exhibitions != null && requestDataSearch.exhibitions.length > 0) {
				int exlen = requestDataSearch.exhibitions.length;
				// A null or empty items array counts as 0 ordinary results.
				int itemlen = (requestDataSearch.items != null && requestDataSearch.items.length > 0) ? requestDataSearch.items.length : 0;

				// 展示项排在普通结果之前
				MangaInfo[] items = new MangaInfo[exlen + itemlen];
				System.arraycopy(requestDataSearch.exhibitions, 0, items, 0, exlen);
				if (itemlen > 0) {
					System.arraycopy(requestDataSearch.items, 0, items, exlen, itemlen);
				}
				requestDataSearch.items = items;
				// Cleared so that the zero-result recommendation view is not shown when
				// exhibitions are present.
				requestDataSearch.recommend = false;
			}

			if (requestDataSearch.recommend) {
				// Posted to the UI thread so the view inflation runs on the main thread, whichever
				// thread called this method.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout layoutRecommend = (LinearLayout) findViewById(R.id.layout_active);
						getLayoutInflater().inflate(R.layout.view_search_zero, layoutRecommend);
					}
				});
			}
		}

		{
			String k = keyword;
			if (!TextUtils.isEmpty(k)) {
				int resultFlag;
				// requestDataSearch is non-null here because a null response returned above.
				if (requestDataSearch.retCode == 0) {
					// Flag 1 means results were found and 0 means a successful search with none.
					resultFlag = (requestDataSearch.items != null && requestDataSearch.items.length > 0) ? 1 : 0;
				} else {
					// On a failed request, the flag is 2 for a logged-in user; -1 keeps the
					// keyword out of history entirely.
					resultFlag = AccountManager2.getInstance().getUserId() > 0 ? 2 : -1;
				}

				if (resultFlag != -1) {
					BukaUtils.searchHistory.addKeyword(k, resultFlag);
				}
			}
		}

		return requestDataSearch;
	}

	@Override
	public void onPageLoaded(int pos, int gid) {
		GridItem hit = (GridItem) mangaGrid.getItem(pos);

		// The item type picks the target screen; any other type does nothing.
		switch (hit.type) {
			case 2:
				// Type 2 items carry ComicShowSearchInfo, whose goods and class ids identify the
				// comic show.
				ComicShowSearchInfo csInfo = (ComicShowSearchInfo) hit.info;
				int gId = csInfo.goodsId;
				int clsId = csInfo.clsId;
				Intent comicShowIntent = new Intent(this, ActivityComicShow.class);
				comicShowIntent.putExtra("key_gid", Integer.valueOf(gId));
				comicShowIntent.putExtra("key_clsid", Integer.valueOf(clsId));
				comicShowIntent.putExtra("ref", ReaderConstants.REF_SEARCH);
				comicShowIntent.putExtra("ref_param", keyword);
				startActivity(comicShowIntent);
				break;
			case 1:
				// Type 1 passes the page's gid to the web detail screen under "osmid_flag".
				Intent intent = new Intent(this, ActivityDetailWeb.class);
				intent.putExtra("osmid_flag", gid);
				startActivity(intent);
				break;
			case 3:
				ActivityAnimatedManga.start2(this, gid, ReaderConstants.REF_SEARCH, keyword);
				break;
			case 0:
				ActivityMangaDetail.start(this, gid, ReaderConstants.REF_SEARCH, keyword);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		keyword = getIntentString("searchKeyWord");

		// The sort panel is disabled for search results.
		LinearLayout layLoadMore = sortPanel;
		if (layLoadMore != null) {
			layLoadMore.setEnabled(false);
		}

		ViewNetMangaGrid gridView = mangaGrid;
		if (gridView != null) {
			gridView.reload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    protected void onResume() {
        int state = StatsReporter.DEFAULT;
        super.onResume();
    }

    @Override
    protected void onPause() {
        int state = StatsReporter.DEFAULT;
        super.onPause();
    }
}
