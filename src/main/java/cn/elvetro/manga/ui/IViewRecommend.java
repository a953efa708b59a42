package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.RecomItem;
import cn.elvetro.manga.logic.RecomListItem;

/**
 * The screen behind a recommendation view: it supplies and hears of list items, opens a tapped
 * recommendation and shows the list's header items.
 */
interface IViewRecommend extends RecommendListener {
	RecomListItem getItem(int section, int index);

	void onItemChanged(RecomListItem item);

	void onRecomItemClick(RecomItem item);

	void showHeaders(RecomItem[] headerItems);
}
