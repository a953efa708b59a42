/*
 * Hosts a ViewNetMangaGrid under a toolbar and manages an optional sort selector for it. onCreate
 * reads the intent extras, builds the toolbar and a modal ListPopupWindow fed by SortAdapter, and
 * registers this activity with the grid as its data, completion and scroll callback. When the grid
 * reports its first page, onSortDataLoaded copies the grid's sort types into sortTypes, picks the
 * current one with selectSort, and shows or hides the sort panel. Picking a popup row stores that
 * id in sortIndex, disables the panel and reloads the grid. The next onSortDataLoaded re-enables
 * the panel. addViewToPanel, addViewToPanelTop and removeViewInPanel place extra views into two
 * layout panels.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.support2.ScreenUtil;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.IdNamePair;
import cn.elvetro.manga.logic.RequestData_Search;

import com.handmark.pulltorefresh.library.R;

public class ActivityMangaGrid extends BukaTranslucentActivity implements
        ViewNetMangaGrid.MangaGridCallback, ViewNetMangaGrid.GridCompletedListener,
        ViewNetMangaGrid.ScrollCallback {

    protected Toolbar toolbar;
    protected ViewNetMangaGrid mangaGrid;
    protected LinearLayout sortPanel;
    protected Button sortButton;
    protected ListPopupWindow sortPopup;
    protected View maskView;

    protected SortAdapter sortAdapter;
    public int funcType = 0;
    public int supportSort = 0;
    /**
     * Holds a sort id, which is a key of sortTypes and not a list position. SortAdapter highlights
     * the row whose key equals it, and updateSortPanel resets it to 0 when sorting is hidden.
     */
    public int sortIndex = 0;
    /**
     * Maps sort id to display name. SparseArray keeps its keys in ascending order, so popup rows
     * follow id order rather than the order the grid returned them in.
     */
    protected SparseArray<String> sortTypes = new SparseArray<String>();
    private SortButtonClickListener sortButtonListener = new SortButtonClickListener();
    private SortItemClickListener sortItemListener = new SortItemClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492912);

        Intent intent = getIntent();

        funcType = intent.getIntExtra("func", 0);
        getIntentString("param");
        supportSort = intent.getIntExtra("support_sort", 0);
        boolean needRankIndex = intent.getBooleanExtra("NeedRankIndex", false);
        // The starting sort id comes from the value in AppPrefs. SortItemClickListener writes that
        // value when the grid is in rank mode, so a rank screen reopens on the last chosen sort.
        if (supportSort == 1) {
            sortIndex = AppPrefs.getInstance().getPendingCount();
        }

        toolbar = (Toolbar) findViewById(2131297743);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getTitleText());

        sortPanel = (LinearLayout) findViewById(2131297599);
        sortButton = (Button) findViewById(2131297598);

        sortPanel.setOnClickListener(sortButtonListener);

        sortAdapter = new SortAdapter();
        // Popup size and offsets are dp values scaled by screen density. At density 3, the popup
        // is 534 px wide and is shifted 57 px up over its anchor.
        float density = getResources().getDisplayMetrics().density;
        sortPopup = new ListPopupWindow(this);
        sortPopup.setAnchorView(sortPanel);
        sortPopup.setWidth((int) (178 * density));
        sortPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
        sortPopup.setVerticalOffset((int) (-19 * density));
        // Modal, so the popup takes focus while shown. onBackPressed also closes it before leaving
        // the screen.
        sortPopup.setModal(true);
        sortPopup.setBackgroundDrawable(getResources().getDrawable(
                2131230884));
        sortPopup.setOnItemClickListener(sortItemListener);
        sortPopup.setAdapter(sortAdapter);

        maskView = findViewById(2131298158);
        maskView.setAlpha(0f);

        mangaGrid = (ViewNetMangaGrid) findViewById(2131297197);
        // Every later use of mangaGrid is null-checked as well, because onDestroy clears it.
        if (mangaGrid != null) {
            mangaGrid.setupViews(funcType);
            mangaGrid.setIViewNetMangaGrid(this);
            mangaGrid.setIMangaGridCompleted(this);
            mangaGrid.setNeedRankIndex(needRankIndex);
            mangaGrid.setOnMangaGirdScrollListener(this);
        }

    }

    /**
     * Maps a missing extra to "", so callers such as getTitleText never pass null on.
     */
    public String getIntentString(String strField) {
        String strRet = getIntent().getStringExtra(strField);
        return strRet == null ? "" : strRet;
    }

    protected String getTitleText() {
        return getIntentString("title");
    }


    /**
     * This class builds no request and returns null for every page and sort id.
     */
    @Override
    public RequestData_Search createRequestData(int pageIndex, int sortId) {
        return null;
    }

    @Override
    public void onPageLoaded(int pageIndex, int count) {
    }

    /**
     * The panel is re-enabled on every call, success or failure, which unlocks it after a reload
     * started by SortItemClickListener. Only a successful first page (pageIndex 0) rebuilds the
     * sort list.
     */
    public void onSortDataLoaded(int pageIndex, boolean result) {
        if (mangaGrid == null) {
            return;
        }

        if (sortPanel != null) {
            sortPanel.setEnabled(true);
        }

        if (pageIndex != 0 || result == false) {
            return;
        }

        IdNamePair[] sotrArray = mangaGrid.getSortType();
        // With no sort types, updateSortPanel(false) hides the panel and resets supportSort and
        // sortIndex to 0.
        if (sotrArray == null || sotrArray.length == 0) {
            updateSortPanel(false);
            return;
        }

        // Cleared first so ids from an earlier load do not linger. If an id appears twice, the
        // later name wins.
        sortTypes.clear();
        for (IdNamePair typeItem : sotrArray) {
            sortTypes.put(typeItem.id, typeItem.name);
        }

        sortAdapter.notifyDataSetChanged();
        // Selects the grid's current sort. An id not in the map falls back to the first key.
        selectSort(mangaGrid.getSort());
        updateSortPanel(true);
    }

    @Override
    public void onBackPressed() {
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mangaGrid != null) {
            mangaGrid.setIViewNetMangaGrid(null);
            mangaGrid.release();
            mangaGrid = null;
        }
        toolbar = null;
        super.onDestroy();
    }

    /**
     * Row positions index sortTypes in key order. getItemId returns the position rather than the
     * sort id, so the click listener maps back to an id through keyAt.
     */
    class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sortTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return sortTypes.valueAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The inflated layout is cast to TextView, so its root must
            // be a TextView.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        2131493267, parent,
                        false);
            }

            TextView sortItem = (TextView) convertView;
            int sortID = sortTypes.keyAt(position);
            String sortName = sortTypes.valueAt(position);
            sortItem.setText(sortName);
            // Only the row whose key equals sortIndex gets the highlight colour. With keys {1, 3,
            // 7} and sortIndex 3, the second row is highlighted.
            int textColor = sortID == sortIndex ? 2131099937
                    : R.color.text_title;
            sortItem.setTextColor(getResources().getColor(textColor));
            return convertView;
        }
    }

    /**
     * Takes a sort id, not a position. An unknown id or an empty name falls back to the first key:
     * with keys {1, 5}, selectSort(9) sets sortIndex to 1 and shows the name for 1. An empty map
     * resets sortIndex to 0 and leaves the button text alone.
     */
    public void selectSort(int index) {
        if (sortTypes.size() == 0) {
            sortIndex = 0;
            return;
        }

        String name = sortTypes.get(index);
        if (TextUtils.isEmpty(name)) {
            index = sortTypes.keyAt(0);
            name = sortTypes.valueAt(0);
        }

        sortIndex = index;
        if (sortButton != null) {
            sortButton.setText(name);
        }
    }

    class SortButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 2131297599:
                    // Shifts the popup right by the panel width minus 181 dp. For a 600 px panel
                    // at density 2, that is 600 - 362 = 238 px.
                    int sortX = sortPanel.getWidth()
                            - ScreenUtil.dpToPx(181, ActivityMangaGrid.this);

                    sortPopup.setHorizontalOffset(sortX);
                    sortPopup.show();
                    break;
            }
        }
    }

    class SortItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The list position is turned back into a sort id through the key order that
            // SortAdapter also uses.
            int sortID = sortTypes.keyAt(position);
            if (mangaGrid != null && mangaGrid.isRankMode()) {
                AppPrefs.getInstance().setPendingCount(sortID);
            }
            selectSort(sortID);

            // The panel stays disabled until onSortDataLoaded runs for the reload, which blocks a
            // second choice in the meantime.
            if (sortPanel != null) {
                sortPanel.setEnabled(false);
            }

            if (mangaGrid != null) {
                mangaGrid.reload();
            }
            sortPopup.dismiss();
        }

    }

    /**
     * Hides the panel and resets supportSort and sortIndex when isShow is false or there are no
     * sort types. Otherwise it sets supportSort to 1 and re-validates sortIndex through selectSort
     * before showing the panel.
     */
    public void updateSortPanel(boolean isShow) {
        if (sortPanel == null || sortPopup == null) {
            return;
        }
        if (isShow == false || sortTypes.size() <= 0) {
            supportSort = 0;
            sortIndex = 0;
            sortPanel.setVisibility(View.GONE);
            return;
        }

        if (sortTypes.size() > 0) {
            supportSort = 1;
            selectSort(sortIndex);
            sortPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if the panel is not in the layout. addViewToPanelTop requires its panel to be
     * present.
     */
    public void addViewToPanel(View view) {
        RelativeLayout panel = (RelativeLayout) findViewById(2131297256);
        if (panel != null) {
            panel.addView(view);
        }
    }


    public void addViewToPanelTop(View view) {
        LinearLayout panel = (LinearLayout) findViewById(2131297257);
        panel.addView(view);
    }

    public void removeViewInPanel(View view) {
        RelativeLayout panel = (RelativeLayout) findViewById(2131297256);
        if (panel != null) {
            panel.removeView(view);
        }
    }

}
