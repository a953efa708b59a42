/*
 * Shows a paged grid of one author's manga. onCreate reads the author name from the "author"
 * fragment argument. Each page is fetched through a MangaApi search on that name, and the search
 * result is repackaged into the grid's list-result type. Back navigation pops the fragment back
 * stack or, when nothing can be popped, removes this fragment.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaListResult2;
import cn.elvetro.manga.logic.RequestData_Search;

public class FragmentAuthorMangaGrid extends FragmentNetMangaGrid{
    /**
     * Stays empty when the arguments carry no "author" key.
     */
    private String author = "";

    @Override
    public void onLoadStart(){
        mangaGrid.setLoadingText(getActivity().getString(2131690139));
    }

    public Object getMangaPage( int page){
        MangaListResult2 mangaListResult = null;

        MangaApi api = new MangaApi();
        // Requests 24 items for the given page number.
        RequestData_Search requestData_search=api.search(author,0,0,"",page,24,false,1);
        if (requestData_search!=null) {
            mangaListResult = new MangaListResult2();
            mangaListResult.retCode=requestData_search.retCode;
            mangaListResult.msg=requestData_search.msg;
            mangaListResult.hasMore=requestData_search.hasNext;
            mangaListResult.mangas=requestData_search.items;
            return mangaListResult;
        }else {
            // A null search result gives null in place of a result object.
            return null;
        }

    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if ( bundle!=null && bundle.containsKey("author")){
            this.author = bundle.getString("author");
        }
    }

    protected void onBackClick(){
        if ( !getActivity().getSupportFragmentManager().popBackStackImmediate()){
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
