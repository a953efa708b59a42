/*
 * A list of favorite comics whose covers are fetched in the background by CoverLoader and kept in
 * bitmapCache, keyed by comic id. The add, set and move methods only change items, so callers use
 * refreshAdapter to redraw; removeItem and clearItems redraw by themselves. When scrolling
 * settles, preloadVisible requests covers for a window around the visible rows and keeps only the
 * cached bitmaps inside that window. Clicks and long clicks are passed to the FavoriteListener by
 * comic id.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cn.elvetro.manga.logic.CoverLoader;

public class ViewFavoriteList extends ListView implements AbsListView.OnScrollListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	List items = new ArrayList();
	
	private CoverLoader loader = new CoverLoader();
	
	/**
	 * Keyed by the boxed comic id and replaced with a new map on every preloadVisible.
	 */
	Map bitmapCache = new HashMap();
	Bitmap placeholder = null;
	
	FavoriteListener listener = null;
	public boolean selectable = false;

	public ViewFavoriteList(Context context, AttributeSet attriselset) {
		super(context, attriselset);
		
		// Decoded once at construction and kept for the life of the view.
		placeholder = BitmapFactory.decodeResource(getResources(), 2130837522);

		setAdapter(new FavoriteAdapter(this, getContext()));
		// The loader starts at construction and delivers results through a FavoriteLoadCallback
		// that holds this view.
		loader.start(3, new FavoriteLoadCallback(this));

		setOnScrollListener(this);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	public final String getItemTitle(int comicId) {
		// Linear search; the first item with a matching id wins.
		for (int i = 0; i < items.size(); ++i) {
			if (((FavoriteItem)items.get(i)).id == comicId) {
				return ((FavoriteItem)items.get(i)).title;
			}
		}
		return "";
	}
	
	/**
	 * Detaches the adapter before stopping the loader, then drops the loader and cache;
	 * preloadVisible does not check for a null loader or cache, so it must not run after this.
	 */
	public final void release() {
		setAdapter(null);
		loader.stop();
		loader = null;
		bitmapCache.clear();
		bitmapCache = null;
		placeholder = null;
		listener = null;
	}
	
	/**
	 * Appends without redrawing; call refreshAdapter after a batch of additions.
	 */
	public final void addItem(int id, int type, int mid, String cover, String title, String state, String tag) {
		items.add(new FavoriteItem(this, id, type, mid, cover, title, state, tag));
	}
	
	public final void setItemCover(int id, String cover) {
		for (int i = 0; i < items.size(); ++i) {
			if (((FavoriteItem)items.get(i)).id == id) {
				((FavoriteItem)items.get(i)).cover = cover;
				break;
			}
		}
	}
	
	public final void setListener(FavoriteListener l) {
		this.listener = l;
	}
	
	public final void refreshAdapter() {
		BaseAdapter baseAdapter = (BaseAdapter)getAdapter();
		if (baseAdapter != null)
			baseAdapter.notifyDataSetChanged();
	}

	public final void removeItem(int id) {
		for (int i = 0; i < items.size(); ++i) {
			if (((FavoriteItem)items.get(i)).id == id) {
				items.remove(i);
				refreshAdapter();
				break;
			}
		}
	}
	
	public final void setItemTitle(int id, String title) {
		for (int i = 0; i < items.size(); ++i) {
			if (((FavoriteItem)items.get(i)).id == id) {
				((FavoriteItem)items.get(i)).title = title;
				break;
			}
		}
	}
	
	public final void clearItems() {
		items.clear();
		
		BaseAdapter baseAdapter = (BaseAdapter)getAdapter();
		if (baseAdapter != null)
			baseAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks the item onTop and moves it to index 0 while the others keep their order; nothing is
	 * redrawn here.
	 */
	public final void moveItemToTop(int id) {
		for (int i = 0; i < items.size(); ++i) {
			if (((FavoriteItem)items.get(i)).id == id) {
				FavoriteItem item = (FavoriteItem)items.get(i);
				item.onTop = true;
				items.remove(i);
				items.add(0, item);
				break;
			}
		}
	}
	
	public final void setItemExtra(int id, String extra) {
		for (int i = 0; i < items.size(); ++i) {
			if (((FavoriteItem)items.get(i)).id == id) {
				((FavoriteItem)items.get(i)).extra = extra;
				break;
			}
		}
	}
	
	/**
	 * Only cancels pending loads; new requests come from the next preloadVisible.
	 */
	public final void reloadImages() {
		if (loader != null)
			loader.cancelAll();
	}
	
	/**
	 * Returns true as soon as an item with this id has a different tag and is updated, and false
	 * when no such item exists.
	 */
	public final boolean setItemTag(int id, String tag) {
		for (Iterator itr = items.iterator(); itr.hasNext();) {
			FavoriteItem item = (FavoriteItem)itr.next();
			if (item.id == id && !item.tag.equals(tag)) {
				item.tag = tag;
				return true;
			}
		}
		return false;
	}
	
	/*
	 * 加载当前和即将显示的封面图片
	 * 已加载的仍存放在cache map中
	 */
	public final void preloadVisible() {
		// Example: firstPos 10 with 4 child views gives total 12, so positions 10 to 18 are filled
		// first and then 9, 8 and 7; with no children, total is 14.
		int firstPos = getFirstVisiblePosition();
		int total = getChildCount();
		if (total <= 0)
			total = 6;
		total += 5 + 3;
		
		int[] nearlyPosition = new int[total];
		//预加载当前显示的和接下来5项封面，以及上面的3项封面
		for (int i = 0, p = firstPos; i < total; ++i) {
			if (i < total - 3)
			  nearlyPosition[i] = p++;
			else
			  nearlyPosition[i] = --firstPos;
		}
		
		//取消所有
		loader.cancelAll();
		
		//原来缓存在的保存，不在的就不保存
		Map newCache = new HashMap();
		
		//启动再次加载
		for (int i = 0; i < nearlyPosition.length; ++i) {
			int pos = nearlyPosition[i];
			// Positions beyond either end of the list are skipped, such as the three upward slots
			// when firstPos is 0.
			if (pos < 0 || pos >= items.size())
				continue;
			
			int comicId = ((FavoriteItem)items.get(pos)).id;
			Bitmap fromCache = (Bitmap)bitmapCache.get(comicId);
			
			// Covers already cached are carried into newCache, while the others are requested
			// again, passing the item's tag as the address.
			if (fromCache == null) {
				//need load
				String url = ((FavoriteItem)items.get(pos)).tag;
				loader.load(comicId, url);
			} else {
				//copy to on cache
				newCache.put(comicId, fromCache);
			}
		}
		
		// Bitmaps for rows outside the window are dropped together with the old map.
		bitmapCache = newCache;
	}

	public final int getItemCount() {
		return items.size();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (listener != null)
			listener.onItemClicked(((FavoriteItem)items.get(position)).id);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long d) {
		// Returning true only when a listener exists consumes the long press, so no ordinary item
		// click follows it.
		if (listener != null)
			listener.onItemLongClicked(((FavoriteItem)items.get(position)).id, ((FavoriteItem)items.get(position)).mid);
		return listener != null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Cover loading is skipped during a fling and runs once scrolling goes idle or follows the
		// finger.
		if (scrollState != SCROLL_STATE_FLING)
			preloadVisible();
	}
}
