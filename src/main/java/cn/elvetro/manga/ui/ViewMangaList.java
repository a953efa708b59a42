/*
 * A list view of manga entries with a footer that drives paging and a cover loader that fetches
 * thumbnails for rows near the viewport. Rows are appended with addItem and shown after refresh;
 * the adapter and the image callback are both built with this view and can reach its
 * package-visible items, bitmapCache and placeholderBitmap. Scrolling to the last row calls the
 * load-more listener unless a previous load failed; setFooterState(2) marks that failure, and a
 * footer tap then clears it and retries. When scrolling settles, loadVisibleBitmaps queues missing
 * covers and trims the cache to the rows around the viewport. release nulls most fields, so only
 * the methods that check for null stay usable afterwards.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elvetro.manga.logic.CoverLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 漫画列表
 */
public class ViewMangaList extends ListView implements AbsListView.OnScrollListener
{
	private MangaListAdapter adapter = null;
	/**
	 * Gates automatic load-more in onScroll and is set only through setFooterVisible.
	 */
	private boolean footerEnabled = false;
	public DataChangeListener loadMoreListener = null;

	private LinearLayout footerView = null;
	private TextView footerText = null;
	private ProgressBar footerProgress = null;

	/**
	 * Row data in display order; positions from getItemId and loadVisibleBitmaps index straight
	 * into it.
	 */
	List items = new ArrayList();
	private CoverLoader imageLoader = new CoverLoader();
	/**
	 * Keyed by manga id (mid), not by row position, so a bitmap stays valid when rows shift.
	 */
	Map bitmapCache = new HashMap();
	Bitmap placeholderBitmap = null;
	private boolean loadingMore = false;
	/**
	 * Set by setFooterState(2); while true, onScroll stops asking for pages and only a footer tap
	 * clears it and retries.
	 */
	boolean loadFailed = false;

	public ViewMangaList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.placeholderBitmap = BitmapFactory.decodeResource(getResources(), 2130837522);
		View footer = LayoutInflater.from(getContext()).inflate(2130903070, null);
		this.footerView = ((LinearLayout)footer.findViewById(R.id.footer_item));
		this.footerText = ((TextView)footer.findViewById(R.id.footer_text));
		this.footerProgress = ((ProgressBar)footer.findViewById(R.id.footer_progress));
		addFooterView(footer);
		this.footerView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if ((ViewMangaList.this.loadFailed) && (ViewMangaList.this.loadMoreListener != null))
				{
					// Cleared before calling the listener so that the retried load can later
					// trigger further loads from onScroll.
					ViewMangaList.this.loadFailed = false;
					ViewMangaList.this.loadMoreListener.onLoadMore();
				}
			}
		});
		this.adapter = new MangaListAdapter(this);
		setAdapter(this.adapter);
		this.imageLoader.start(3, new ImageLoadCallback(this));
		setOnScrollListener(this);
		setFocusable(false);
		setFocusableInTouchMode(false);
		this.loadMoreListener = null;
	}

	public final int getItemId(int position)
	{
		// The position must index an entry in items; the footer row has no entry, so its position
		// (items.size()) throws.
		return ((MangaListItem)this.items.get(position)).mid;
	}

	public final void release()
	{
		// The queue is emptied first so that pending requests are dropped before the loader stops.
		this.imageLoader.clearQueue();
		this.imageLoader.shutdown();
		this.imageLoader = null;
		this.bitmapCache.clear();
		this.bitmapCache = null;
		setAdapter(null);
		this.adapter = null;
		this.placeholderBitmap = null;
		this.items.clear();
		this.footerView = null;
		this.footerText = null;
		this.footerProgress = null;
	}

	public final void addItem(int mid, int value, String first, String second, String iconUrl)
	{
		// The new row is not drawn until refresh notifies the adapter.
		this.items.add(new MangaListItem(this, mid, value, first, second, iconUrl));
	}

	public final void setLoadMoreListener(DataChangeListener listener)
	{
		this.loadMoreListener = listener;
	}

	public final void setFooterVisible(boolean visible)
	{
		this.footerEnabled = visible;
		this.footerView.setVisibility(this.footerEnabled ? View.VISIBLE : View.GONE);
		setFooterDividersEnabled(visible);
	}

	public final void refresh()
	{
		if (this.adapter != null)
			this.adapter.notifyDataSetChanged();
	}

	public final void setFooterState(int state)
	{
		if (this.footerView != null)
		{
			// Used for any state other than 1 or 2; in that case the progress bar and the loading
			// flags keep their earlier values.
			int textId = 2131296266;
			switch (state)
			{
			case 1:
				textId = 2131296268;
				this.footerProgress.setVisibility(View.VISIBLE);
				this.loadingMore = true;
				break;
			case 2:
				textId = 2131296267;
				this.footerProgress.setVisibility(View.GONE);
				this.loadingMore = false;
				this.loadFailed = true;
				break;
			default:
				break;
			}
			this.footerText.setText(textId);
			this.footerView.setVisibility(View.VISIBLE);
		}
	}

	public final void clearItems()
	{
		this.items.clear();
		refresh();
	}

	public final void invalidateAdapter()
	{
		if (this.adapter != null)
			this.adapter.notifyDataSetInvalidated();
	}

	public final void loadVisibleBitmaps()
	{
		int firstVisible = getFirstVisiblePosition();
		int visibleCount = getChildCount();
		// Before layout there are no child views, so six visible rows are assumed.
		if (visibleCount <= 0)
			visibleCount = 6;
		if ((this.imageLoader != null) && (this.bitmapCache != null))
		{
			// visible rows plus five below, then three rows above the first visible one
			int total = visibleCount + 5 + 3;
			// Example: firstVisible 10 and visibleCount 4 give total 12, filled as positions 10 to
			// 18 followed by 9, 8 and 7.
			int[] positions = new int[total];
			int above = 1;
			for (int index = 0; index < total; index++)
			{
				if (index < visibleCount + 5)
				{
					positions[index] = firstVisible + index;
				}
				else
				{
					positions[index] = firstVisible - above;
					above++;
				}
			}
			this.imageLoader.clearQueue();
			Map keptBitmaps = new HashMap();
			for (int index = 0; index < positions.length; index++)
			{
				int position = positions[index];
				// Positions before the first row or past the last entry, including the footer, are
				// skipped.
				if ((position < 0) || (position >= this.items.size()))
					continue;
				int mid = ((MangaListItem)this.items.get(position)).mid;
				Bitmap bitmap = (Bitmap)this.bitmapCache.get(mid);
				if (bitmap == null)
				{
					String iconUrl = ((MangaListItem)this.items.get(position)).iconUrl;
					// A missing cover is only queued; it is not put into keptBitmaps here.
					this.imageLoader.request(mid, iconUrl);
					continue;
				}
				keptBitmaps.put(mid, bitmap);
			}
			// Cached bitmaps for rows outside the window are dropped from the cache at this point.
			this.bitmapCache = keptBitmaps;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Fires when the last adapter row is on screen, e.g. 20 items plus the footer give count
		// 21, so last visible position 20 triggers it.
		if ((this.footerEnabled) && (this.loadMoreListener != null) && (!this.loadFailed) && (view.getLastVisiblePosition() == -1 + view.getCount()))
			this.loadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 2 is SCROLL_STATE_FLING, so covers load when scrolling is idle or follows a touch, but
		// not during a fling.
		if (scrollState != 2)
			loadVisibleBitmaps();
	}
}
