/*
 * Lists the mangas of one author in a paged grid, taking the author name from the "author" intent
 * extra. Each page of 36 comes from a search by that name and is copied into a MangaListResult2. A
 * tapped item opens HDActivityMangaDetail with its fields as extras. The header's back button
 * shows the author name and finishes the activity, and onCreate starts the first load.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaListResult2;
import cn.elvetro.manga.logic.RequestData_Search;

public class HDActivityAuthor extends HDActivityNetMangaGrid {
    private String authorName;
    
    @Override
    public void onMangaClick(MangaInfo item) {
        Intent intent = new Intent();
        intent.setClass(this, HDActivityMangaDetail.class);
        intent.putExtra("mid", item.mid);
        intent.putExtra("mname", item.name);
        intent.putExtra("author", item.author);
        intent.putExtra("cover", item.logoPath);
        intent.putExtra("rate", item.rate);
        // The numeric finish field becomes a boolean extra: only 1 counts as finished.
        intent.putExtra("finished", item.finish == 1);
        startActivity(intent);
    }

    /**
     * get author manga from cloud
     */
    @Override
    public Object getMangaPage(int pageNo) {
        MangaApi mApi = new MangaApi();
        
        // Only the name and the page number vary; the other search arguments are fixed.
        RequestData_Search result = mApi.search(authorName, 0, 0, "", pageNo, 36, false,1);
        if(result!=null){
            MangaListResult2 ret = new MangaListResult2();
            ret.retCode = result.retCode;
            ret.msg = result.msg;
            ret.hasMore = result.hasNext;
            ret.mangas = result.items;
            return ret;
        }else{
            return null;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before gridView.refresh, because getMangaPage reads it.
        authorName=getIntent().getStringExtra("author");

        this.addHeaderView(R.layout.view_book_list_grid_header);

        // Looked up after the header view is added; the button shows the author name as its text.
        Button mangaTitleText = (Button) this.findViewById(R.id.btnBack);
        mangaTitleText.setText(authorName);
        mangaTitleText.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The first page is requested only after the name and header are in place.
        gridView.refresh();
    }

}
