package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.RecomItem;
import cn.elvetro.manga.logic.RecommendItem;

/**
 * The screen behind a ViewRecommend: it hears of a tapped recommendation and gets the header
 * items of the loaded page.
 */
interface RecommendListener {
    void onRecommendClick(RecommendItem item);

    void showHeaders(RecomItem[] headerItems);
}
