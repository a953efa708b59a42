package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.RecomItem;

/**
 * A recommendation list header's listener that is told which header item was tapped.
 */
interface RecomListHeaderListener extends ViewRecomListHeader.RecomListHeaderListener {
	void onRecomHeaderClick(RecomItem item);
}
