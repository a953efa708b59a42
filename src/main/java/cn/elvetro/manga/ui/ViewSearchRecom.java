/*
 * Picks up to six recommended manga from a list. Items the user has not saved as favorites come
 * first, and the picks go into a list shared with the adapter. setData rebuilds that list and asks
 * the adapter to refresh. onLogoLoaded caches each logo by its integer tag and puts it into a
 * matching image view if one exists.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.BitmapCallback;
import cn.elvetro.manga.logic.FavoriteItem;
import cn.elvetro.manga.logic.FavoriteStore;
import cn.elvetro.manga.logic.MangaInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewSearchRecom extends LinearLayout implements BitmapCallback{
	SearchRecomListener callback;
	private GridView gridView = null;
	/**
	 * Holds MangaInfo objects; each setData call clears and refills it.
	 */
	List recomList = new ArrayList();
	private RecomAdapter adapter = new RecomAdapter(this);
	BitmapCache logoCache = new BitmapCache();

	public ViewSearchRecom(Context context) {
		super(context);
	}

	public ViewSearchRecom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onLogoLoaded(int tag, Bitmap bmp) {
		if(bmp!=null){
			logoCache.put(tag, bmp);
			// The image view is found by a string tag built from the logo tag, so tag 3 looks for
			// "recomlogo3"; if there is no such view the bitmap is still kept in the cache.
			ImageView imgView=(ImageView)findViewWithTag(String.format("recomlogo%d", tag));
			    if(imgView!=null){
			    	imgView.setImageBitmap(bmp);
			    	}
			}
	}

	public void setData(MangaInfo[] dataList){
		recomList.clear();
		TextView label=(TextView)findViewById(R.id.txtLabel);
		if(dataList==null||dataList.length==0){
			label.setVisibility(View.GONE);
		}else{
			FavoriteStore favStore=new FavoriteStore();
			FavoriteItem[] favItems=null;
			// If the favorites store cannot be opened, favItems stays null and every item counts
			// as not a favorite.
			if(favStore.open(getContext())){
				favItems=favStore.queryAll();
				favStore.close();
				}
			// first pass: up to 6 items that are not already favorites
			for(MangaInfo item:dataList){
				boolean valid=true;
				if(favItems!=null){
					for(FavoriteItem favItem:favItems){
						if(item.mangaId==favItem.mangaId){
							valid=false;
							break;
						}
					}
				}
				if(valid){
					recomList.add(item);
				}
				if(recomList.size()>=6){
					break;
				}
			}
			// second pass: fill up with any items not yet in the list
			if(recomList.size()<6){
				// Example: eight items, four of them favorites; the first pass keeps the other
				// four, and this pass adds the first two favorites in list order to reach six.
				// Items whose id is already in the list are skipped here.
				for(MangaInfo item:dataList){
					boolean valid=true;
					for(Object recomItem:recomList){
						if(item.mangaId==((MangaInfo)recomItem).mangaId){
							valid=false;
							break;
							}
					}
					if(valid){
						recomList.add(item);
					}
					if(recomList.size()>=6){
						break;
					}
				}
			}
			if(recomList.size()==0){
				label.setVisibility(View.GONE);
				return;
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setIViewSearchRecom(SearchRecomListener callback) {
		this.callback = callback;
	}

}
