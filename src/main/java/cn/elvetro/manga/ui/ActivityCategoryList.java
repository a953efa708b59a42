/*
 * Grid activity listing the titles of one category. Pages are fetched through CategoryRequest
 * using the function type, the intent's "param" extra, paging bounds and the current sort. Viewed
 * items of type 0 or 3 are reported to ClickStats. The session is initialised on create, before
 * the first reload, and released on destroy, while pause and resume are forwarded to
 * SessionManager.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Bundle;

import cn.elvetro.manga.logic.CategoryRequest;
import cn.elvetro.manga.logic.ClickStats;
import cn.elvetro.manga.logic.RequestData_Search;
import cn.elvetro.manga.logic.SessionManager;
import cn.elvetro.manga.logic.StatsType;

public class ActivityCategoryList extends ActivityMangaGrid {
    @Override
    public RequestData_Search createRequestData(int start, int count) {
        // start and count select one page; the sort options are passed along whether or not
        // supportSort is set.
        return new CategoryRequest().fetch(this.funcType, getIntentString("param"), start, count, this.supportSort,
                this.sortIndex);
    }

    @Override
    public void onPageLoaded(int index, int mid) {
        // index is the adapter position and mid is passed on as the report's position.
        GridItem item = (GridItem) this.mangaGrid.getItem(index);
        if (item != null) {
            // Type 0 reports with kind 0 and type 3 with kind 1; any other type, or a null item,
            // reports nothing.
            if (item.type == 0) {
                ClickStats.report(this, 0, mid,
                        StatsType.CATEGORY_LIST, this.funcType + "," + getIntentString("param"));
            } else if (item.type == 3) {
                ClickStats.report(this, 1, mid,
                        StatsType.CATEGORY_LIST, this.funcType + "," + getIntentString("param"));
            }
        }
    }

    public boolean onItemLongClick(int paramInt1, int paramInt2) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager.getInstance().init((Context) this);
        // The first load starts only after the session has been initialised on the line above.
        mangaGrid.reload();
    }

    @Override
    protected void onDestroy() {
        // Releases the session before super so teardown happens while the activity is still valid.
        SessionManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        SessionManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        SessionManager.onResume(this);
        super.onResume();
    }
}
