package app.util;

import java.util.List;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.ui.BukaApp;

/**
 * The app's search history: a searched keyword moves to the front of the saved keywords, once.
 */
public class SearchHistory {
    /**
     * resultFlag: 1 when the search found manga, 0 when it found none, 2 when it failed for a
     * logged-in user.
     */
    public void addKeyword(String keyword, int resultFlag) {
        List<String> history = AppPrefs.getInstance().getSearchHistoryKeys(BukaApp.instance);
        history.remove(keyword);
        history.add(0, keyword);
        AppPrefs.getInstance().setSearchHistoryKeys(BukaApp.instance, history);
    }
}
