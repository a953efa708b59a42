/*
 * Shows a paged grid of the mangas a given user has favorited, where the user id comes from the
 * "uid" fragment argument read in onCreate. Pages of 24 are fetched through getUserFavorList and
 * copied into a MangaListResult2 for the base grid. Before each load, the grid's empty message is
 * set to one of two texts, chosen by whether the signed-in user is the one being shown. Back
 * navigation finishes the host activity when a listener was set, and otherwise pops or removes
 * this fragment.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaListResult2;
import cn.elvetro.manga.logic.RequestData_Search;
import cn.elvetro.manga.logic.UserManager;

public class FragmentUserFavoriteGrid extends FragmentNetMangaGrid {
    /**
     * Stays 0 when the fragment was created without an arguments bundle.
     */
    protected int userId;
    
    @Override
    public void onLoadStart()
    {
        // The "me" text is used only when a valid login exists and its id matches, e.g. signed-in
        // user 42 viewing uid 42; any other case, including no login, gets the guest text.
        boolean isMe=false;
        if(UserManager.getInstance().isLoginValid() &&
                UserManager.getInstance().getUser().getUserId()==userId) {
            isMe=true;
        }
        String err=getActivity().getString(isMe?R.string.me_hasnt_favor_any_manga:R.string.guest_hasnt_favor_any_manga);
        mangaGrid.showEmptyMessage(err);        
    }
    
    @Override
    public Object getMangaPage(int pageNo) {
        MangaApi mangaApi = new MangaApi();
        
        RequestData_Search page = mangaApi.getUserFavorList(userId, pageNo, 24);
        // A null API result is passed on as null, and the base grid decides how to treat it.
        if(page!=null){
            MangaListResult2 ret = new MangaListResult2();
            ret.retCode = page.retCode;
            ret.msg = page.msg;
            ret.hasMore = page.hasNext;
            ret.mangas = page.items;
            return ret;
        }else{
            return null;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg=getArguments();
        if(arg!=null) {
            userId=arg.getInt("uid");
        }
    }

    @Override
    protected void onBackClick() {
        // The listener must be a HDActivityUserFavoriteGrid.MangaSelectListener, because this cast
        // would otherwise throw; its activity is finished instead of popping the fragment.
        if(listener!=null){
            ((HDActivityUserFavoriteGrid.MangaSelectListener) listener).activity.finish();
        }else{
            // Flag 0 pops back to the entry named after FragmentNetMangaGrid; when no such entry
            // exists the call returns false and the fragment is removed directly.
            if(getActivity().getSupportFragmentManager().popBackStackImmediate(FragmentNetMangaGrid.class.getName(), 0)==false){
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
        }
    }
    
    private FavoriteGridListener listener;
    
    public interface FavoriteGridListener extends FragmentNetMangaGrid.OnMangaSelectedListener {
        
    }
    
    public void setListener(FavoriteGridListener listener ){
        // Kept in both places: the base class uses it for selection callbacks and onBackClick uses
        // the local copy.
        super.setOnMangaSelectedListener(listener);
        this.listener=listener;
    }
    
}
