/*
 * Shows search results for a keyword in the inherited network grid, with a search box for
 * searching again in place. The keyword comes from the "searchKeyWord" extra. getMangaPage calls
 * the search API for 36 items a page and records the page and the server's recommend flag for
 * onLoadEnd. onSearch replaces the keyword, updates the header button and refreshes the grid.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.elvetro.common.widget.ViewSearchBox;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaListResult2;
import cn.elvetro.manga.logic.RequestData_Search;
import cn.elvetro.manga.ui.ViewSearchAutoComplete;

public class HDActivitySearchResult extends HDActivityNetMangaGrid implements HDViewAsyncBaseGrid.LoadCallback, ViewSearchBox.OnSearchListener {

    private Button searchButton;
    private String searchKeyword;

    private TextView emptyText;
    private View emptyView;

    private ViewSearchBox searchBox;

    /**
     * Written by getMangaPage and read by onLoadEnd.
     */
    private int pageIndex;
    private boolean hasMore;

    @Override
    public void onSearch(String keyword) {
        searchBox.close();
        searchKeyword = keyword;

        searchButton.setText(searchKeyword);
        gridView.refresh();
    }

    @Override
    public void onMangaClick(MangaInfo mangaInfo) {
        // Only results with source 0 open the detail screen; taps on other sources do nothing.
        if (mangaInfo.source==0) {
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
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onEmptyResult() {

    }

    @Override
    public void onLoadEnd() {
        // The empty-result views are shown only after page 0 when the server's recommend flag was
        // set; otherwise they are hidden.
        if (pageIndex==0 && hasMore) {
            emptyText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getMangaPage(int page) {

        pageIndex = page;
        MangaApi api = new MangaApi();

        //搜索漫画
        RequestData_Search data = api.search(searchKeyword,0,0,"",page,36,true,1);

        if (data!=null) {
            // hasMore holds data.recommend, while the paging flag data.hasMore goes into the
            // result.
            hasMore = data.recommend;
            MangaListResult2 result = new MangaListResult2();
            result.retCode = data.retCode;
            result.msg = data.msg;
            result.hasMore = data.hasMore;
            result.mangas = data.items;

            return result;
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        if(searchBox.isExpanded()) {
            searchBox.collapse();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Tracks orientation on its own because the base class field is private: the base adjusts the
     * grid columns, and this class re-lays out the search box.
     */
    private int orientation2 = Configuration.ORIENTATION_UNDEFINED;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

	    super.onConfigurationChanged(newConfig);
	    
	    if ( orientation2 != newConfig.orientation ) {
	    	
		    searchBox.updateLayout();
		    
        	orientation2 = newConfig.orientation;
	    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orientation2 = getResources().getConfiguration().orientation;

        gridView.setViewAsyncGridListener(this);

        searchKeyword = getIntent().getStringExtra("searchKeyWord");

        addHeaderView(R.layout.hd_include_result_bar);

        Button button = (Button)findViewById(R.id.buttonBack);
        // The back button shows the keyword and closes the screen.
        button.setText(searchKeyword);
        searchButton = button;
        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyText = (TextView)findViewById(R.id.textViewEmpty);
        emptyView = findViewById(R.id.emptyContainer);

        //添加长搜索条
        this.getLayoutInflater().inflate(R.layout.hd_view_search_long, getContentLayout());
        this.getLayoutInflater().inflate(R.layout.hd_view_search, getContentLayout());
        searchBox = (ViewSearchBox)findViewById(R.id.viewSearchBox);
        ViewSearchAutoComplete searchText = (ViewSearchAutoComplete)findViewById(R.id.editTextSearchLong);
        View searchButton = findViewById(R.id.imageButtonSearch);
        searchBox.attach(searchText, searchButton, this);

        // The first load runs only after the keyword is set and the load listener attached.
        gridView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(searchBox!=null) {
            searchBox.release();
        }
        searchBox = null;
    }
}
