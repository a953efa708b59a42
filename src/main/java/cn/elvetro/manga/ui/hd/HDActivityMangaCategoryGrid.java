/*
 * Shows a network manga grid filtered by a category list that the server supplies. Each page load
 * goes through getMangaPage, which posts a group-items request with the current category and page.
 * It then stores the returned category list, the selected category and a persistence flag.
 * onLoadEnd rebuilds the tab bar from those values after the first page. A tab change updates
 * selectedCategory, saves it to AppPrefs when the server asked for that, and refreshes the grid.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.elvetro.common.widget.ViewPagerTabbar;
import cn.elvetro.common.widget.ViewSwitchPagerTabbar;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.IdNamePair;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaListResult2;
import cn.elvetro.manga.logic.RequestData_Search;

import org.json.JSONException;
import org.json.JSONObject;

public class HDActivityMangaCategoryGrid extends HDActivityNetMangaGrid implements View.OnClickListener, ViewPagerTabbar.OnTabChangeListener, HDViewAsyncBaseGrid.LoadCallback
{
    private ViewSwitchPagerTabbar tabBar;

    private IdNamePair[] categories;
    /**
     * Taken from the "supportsort" extra; a value of 1 adds sortver 2 to every request.
     */
    private int supportSort;

    private int selectedCategory = 0;//服务器返回的结果
    private int categoryPersist = 0;//1记住用户所选，否则每次使用默认

    private int currentPage;//tabBar通过网络请求返回，因此需要保存当前页数，防止tab刷新产生错误

    @Override
    public void onTabChanged(int prevPosition, int position) {
        // Ignores taps that arrive before categories load, positions beyond the list, re-taps on
        // the same tab, and tabs whose id already matches selectedCategory.
        if (categories == null || prevPosition < 0 || position >= categories.length || prevPosition==position) {
            return;
        }

        int id = categories[position].id;
        if (selectedCategory != id) {
            selectedCategory = id;
            if (categoryPersist == 1) {
                AppPrefs.getInstance().setPendingCount(selectedCategory);//保存用户选择
            }

            gridView.refresh();
        }
    }

    @Override
    public void onMangaClick(MangaInfo mangaInfo) {
        Intent intent = new Intent();
        intent.setClass(this, HDActivityMangaDetail.class);
        intent.putExtra("mid", mangaInfo.mid);
        intent.putExtra("mname", mangaInfo.name);
        intent.putExtra("author", mangaInfo.author);
        intent.putExtra("cover", mangaInfo.logoPath);
        intent.putExtra("rate", mangaInfo.rate);
        intent.putExtra("finished", mangaInfo.finish == 1);
        startActivity(intent);
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onEmptyResult() {
    }

    @Override
    public void onLoadEnd() {
        //只有第一页才刷新tab
        if ( currentPage == 0 && categories != null && categories.length>0) {
            tabBar.clearTabs();
            tabBar.setNum(categories.length);
            for (int n=0; n< categories.length; n++ ) {
                tabBar.addTab(categories[n].name);
                if (categories[n].id == selectedCategory) {
                    tabBar.selectTab(n,true);
                }
            }
        }
    }

    @Override
    public Object getMangaPage(int page) {
        // Records the page so that onLoadEnd knows whether the tab bar should be rebuilt.
        currentPage = page;
        MangaApi api = new MangaApi();

        //求情漫画类别列表
        RequestData_Search data = null;
        int fn = funcId;
        String fp = param;
        int s = supportSort;
        int sort = selectedCategory;

        try {
            JSONObject jreq = new JSONObject();
            jreq.put("f", "func_getgroupitems");
            jreq.put("fn", fn);
            jreq.put("fp", fp);
            jreq.put("start", page);
            // Asks for 36 items per request, with start set to the page value as given.
            jreq.put("count", 36);
            jreq.put("supportsort", s);
            if (s==1) {
                jreq.put("sortver", 2);
            }
            jreq.put("sort", sort);
            String response = api.postToServer(jreq.toString());
            // An empty response or a JSONException leaves data null, and the method returns null.
            if (!response.equals("")) {
                data = RequestData_Search.parse2(response);
            }
        } catch ( JSONException e ) {
        }

        if ( data == null ) {
            return null;
        }

        // The previous category list is kept if the server omits one, but the selected category
        // and the persistence flag are always overwritten.
        if ( data.sortOptions != null ) {
            categories = data.sortOptions;
        }

        selectedCategory = data.selectedSort;
        categoryPersist = data.rememberSort;

        MangaListResult2 result = new MangaListResult2();
        result.retCode = data.retCode;
        result.msg = data.msg;
        result.hasMore = data.hasMore;
        result.mangas = data.items;
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.buttonBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportSort = getIntent().getIntExtra("supportsort", 0);

        LinearLayout headerLayout = getHeaderLayout();
        View categoryView = getLayoutInflater().inflate(R.layout.hd_include_category_bar, headerLayout, false);
        headerLayout.addView(categoryView, 0);

        Button backButton = (Button)findViewById(R.id.buttonBack);
        backButton.setText(title);
        backButton.setOnClickListener(this);

        tabBar = (ViewSwitchPagerTabbar)findViewById(R.id.pagerTabBar);
        tabBar.setViewPagerTabBarListener(this);

        gridView.setViewAsyncGridListener(this);

        // Starts from the category saved in AppPrefs; after the first load the server's
        // selectedSort replaces it.
        selectedCategory = AppPrefs.getInstance().getPendingCount();
        gridView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        tabBar.removeListener();
    }
}
