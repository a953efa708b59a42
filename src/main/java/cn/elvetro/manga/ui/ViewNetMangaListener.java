package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.RequestData_Search;

/**
 * The screen behind a network manga list: it builds the request of the next page from the last
 * item, hears of item count changes, and may stop a load.
 */
interface ViewNetMangaListener {
	RequestData_Search createRequestData(int lastMangaId, int lastChapterId);

	void onItemChanged(int testCount, int realCount);

	boolean shouldIntercept(int totalCount, int realCount);
}
