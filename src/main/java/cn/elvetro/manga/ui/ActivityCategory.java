/*
 * Shows a category comic listing hosted in a FragmentCategoryDetail, with an optional sort
 * selector in a popup list. onCreate reads the title, func, param, sort-support and rank-index
 * values from the intent extras, restores the stored sort id from AppPrefs when sorting is
 * supported, and adds the fragment. When the fragment reports its first page through onPageLoaded,
 * the response's sort options refill the shared categories list that backs CategoryAdapter, and
 * they decide whether the sort bar is shown. Picking an option stores it if remembering is
 * enabled, updates selectedId and the button label, then replaces the fragment with one built from
 * the new selectedId.
 */
package cn.elvetro.manga.ui;

import cn.elvetro.manga.md.model.comic.SortedComicListResponse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.IdNamePair;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.md.fragment.FragmentCategoryDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * ActivityCategory
 */
public class ActivityCategory extends BukaTranslucentFragmentActivity implements FragmentCategoryDetail.OnPageLoadListener {
    /**
     * Values read from the intent extras in onCreate; func and param are also joined as
     * "func,param" for every fragment this activity creates.
     */
    private String title = "";
    private int func = 0;
    private String param = "";
    /**
     * 1 means the sort bar is in use; updateSortVisibility rewrites it to 1 or 0, and the current
     * value is passed to each new fragment.
     */
    private int supportSort = 0;
    private boolean needRankIndex = false;

    /**
     * Sort options from the latest successful first page, shared by CategoryAdapter, the item
     * click listener and selectCategory; the adapter is notified after each refill.
     */
    private List<IdNamePair> categories = new ArrayList<IdNamePair>();
    protected CategoryAdapter categoryAdapter;
    protected LinearLayout categoryBar;
    protected ListPopupWindow categoryPopup;
    protected Button categoryButton;
    private CategoryButtonClickListener buttonClickListener = new CategoryButtonClickListener();
    private CategoryItemClickListener itemClickListener = new CategoryItemClickListener();

    /**
     * Id of the chosen sort option, or 0 when there are no options; passed to each new fragment
     * and used by the adapter to highlight the matching row.
     */
    private int selectedId = 0;
    /**
     * Set from response.rememberSort; saveSortOrder persists the user's choice only while this is
     * true.
     */
    private boolean sortEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup view
        setContentView(R.layout.activity_category);

        Intent intent = getIntent();

        // 参数
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            title = bundle.getString("title", "");
            func = bundle.getInt("func", 0);
            param = bundle.getString("param", "");
            supportSort = bundle.getInt("support_sort", 0);
            needRankIndex = bundle.getBoolean("needRankIndex", false);
        }

        // With sorting supported, the first fragment load requests the sort id previously stored
        // in AppPrefs.
        if (supportSort == 1) {

            selectedId = AppPrefs.getInstance().getPendingCount();
        }

        // Forces the rank index on for the func 1 and param "10018" combination, whatever the
        // extra said.
        if (func == 1 && "10018".equals(param)) {
            needRankIndex = true;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(butterknife.R.id.title);
            titleView.setText(title);
        }

        categoryBar = (LinearLayout) findViewById(R.id.category_bar);
        categoryButton = (Button) findViewById(R.id.category_button);
        categoryBar.setOnClickListener(buttonClickListener);

        categoryAdapter = new CategoryAdapter();

        // Popup size and offset are given in dp and scaled by density; at density 3 the width is
        // 534 px and the vertical offset -57 px.
        float density = this.getResources().getDisplayMetrics().density;
        categoryPopup = new ListPopupWindow(this);
        categoryPopup.setAnchorView(categoryBar);
        categoryPopup.setWidth((int) (density * 178));
        categoryPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopup.setVerticalOffset((int) (-density * 19));
        categoryPopup.setModal(true);
        categoryPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_nav_bg));
        categoryPopup.setOnItemClickListener(itemClickListener);
        categoryPopup.setAdapter(categoryAdapter);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another would put a second one in R.id.content.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content, FragmentCategoryDetail.newInstance(func, param, supportSort, needRankIndex, selectedId, ReaderConstants.DEFAULT_VALUE, func + "," + param)).commit();
    }

    /**
     * Persists the chosen sort id only when the last response asked for it to be remembered.
     */
    public void saveSortOrder(int sort) {
        if (sortEnabled) {
            AppPrefs.getInstance().setPendingCount(sort);
        }
    }

    /**
     * Resolves sortId against categories: a matching entry wins, but an unknown id or an entry
     * with an empty name falls back to the first option. With options 3 and 5 and sortId 9,
     * selectedId becomes 3. With no options, selectedId resets to 0 and the button text is left
     * unchanged.
     */
    public void selectCategory(int sortId) {

        if (categories.size() == 0) {
            selectedId = 0;
            return;
        }

        IdNamePair category = null;
        for (IdNamePair pair : categories) {
            if (pair.id == sortId) {
                category = pair;
                break;
            }
        }
        if (category == null || TextUtils.isEmpty(category.name)) {
            category = categories.get(0);
        }

        selectedId = category.id;
        if (categoryButton != null) {
            categoryButton.setText(category.name);
        }
    }

    /**
     * Shows the bar only when asked and at least one option exists; hiding also resets supportSort
     * and selectedId to 0, so later fragment loads request no sort.
     */
    public void updateSortVisibility(boolean show) {

        if (show && !categories.isEmpty()) {
            supportSort = 1;
            // Re-resolves selectedId so it points at an option that exists in the current list.
            selectCategory(selectedId);
            categoryBar.setVisibility(View.VISIBLE);
        } else {
            supportSort = 0;
            selectedId = 0;
            categoryBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageLoaded(FragmentCategoryDetail fragment, int offset, SortedComicListResponse response) {
        // Re-enables the bar on every callback, including failed loads and later pages.
        if (categoryBar != null) {
            categoryBar.setEnabled(true);
        }

        // Only a successful first page (offset 0, retCode 0) may change the sort options; paging
        // and errors leave them as they are.
        if (offset != 0 || response == null || response.retCode != 0) {
            return;
        }

        if (response.sortOptions == null || response.sortOptions.length == 0) {
            updateSortVisibility(false);
        } else {
            categories.clear();
            Collections.addAll(categories, response.sortOptions);
            // Applies the server's selected sort first; updateSortVisibility then re-resolves the
            // same id against the new list.
            selectCategory(response.selectedSort);

            updateSortVisibility(true);

            // A rememberSort of 1 enables persistence; any other value disables it.
            sortEnabled = response.rememberSort == 1 ? true : false;
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup instead of leaving the activity.
        if (categoryPopup != null && categoryPopup.isShowing()) {
            categoryPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    class CategoryButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.category_bar) {
                // Places the popup against the bar's right side: for a bar 300 dp wide the offset
                // is 119 dp, so the 178 dp popup ends 3 dp inside the bar's right edge.
                int horizontalOffset = categoryBar.getWidth() - ScreenUtil.dpToPx(181f, ActivityCategory.this);
                categoryPopup.setHorizontalOffset(horizontalOffset);
                categoryPopup.show();
            }
        }

    }

    class CategoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Order matters: selectCategory must update selectedId before loadCategoryDetail reads
            // it to build the new fragment.
            IdNamePair category = categories.get(position);
            saveSortOrder(category.id);
            selectCategory(category.id);

            loadCategoryDetail(ActivityCategory.this);

            categoryPopup.dismiss();
        }

    }

    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id; the option's own id is read from the
            // IdNamePair instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused; the item layout's root view is cast directly to a
            // TextView.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_category, parent, false);
            }

            TextView tvName = (TextView) view;
            IdNamePair category = categories.get(position);
            tvName.setText(category.name);
            // The selected option is drawn in the text_red color and every other option in the
            // title text color.
            int color = getResources().getColor(category.id == selectedId ? R.color.text_red : com.handmark.pulltorefresh.library.R.color.text_title);
            tvName.setTextColor(color);

            return view;
        }
    }

    /**
     * Replaces the fragment rather than adding one, so the list reloads from scratch with the
     * activity's current func, param, supportSort, needRankIndex and selectedId.
     */
    static void loadCategoryDetail(ActivityCategory activity) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, FragmentCategoryDetail.newInstance(activity.func, activity.param, activity.supportSort, activity.needRankIndex, activity.selectedId, ReaderConstants.DEFAULT_VALUE, activity.func + "," + activity.param)).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
