/*
 * Shows categories in a grid with a header block built from a second list, loading logos through a
 * BitmapCache that reports back in onLogoLoaded. getCategory clears both lists, refreshes the
 * adapter and starts a CategoryLoadTask, cancelling any earlier one. buildHeader lays out
 * categoryItems two per row with ids counting up from Integer.MIN_VALUE, so a negative id marks a
 * header logo and a positive category id marks a grid logo. onLogoLoaded uses that sign to pick
 * the target view and, for grid logos, evicts cached bitmaps far from the visible range. Clicks on
 * grid items are translated to category positions and passed to the CategoryListener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elvetro.common.widget.HeaderGridView;
import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.BitmapCallback;
import cn.elvetro.manga.logic.CategoryInfo;
import cn.elvetro.manga.logic.StatsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewCategory extends HeaderGridView implements
		AdapterView.OnItemClickListener, BitmapCallback {

	/**
	 * Used in onItemClick to count each header row as this many adapter positions.
	 */
	static int columnCount = 3;

	private int paddingHorizontal;
	private int paddingTop;

	List<CategoryInfo> categories = new ArrayList<>();
	List<CategoryInfo> categoryItems = new ArrayList<>();
	Map categoryMap = new HashMap<>();

	/**
	 * Ids assigned to header items by buildHeader, parallel to categoryItems.
	 */
	int itemIds[];
	private LinearLayout headerLayout;

	int logoWidth;
	int logoHeight;

	private CategoryLoadTask loadTask = null;

	CategoryAdapter adapter = new CategoryAdapter(this);
	BitmapCache bitmapCache = new BitmapCache();

	int pageSize = 10;
	int page = 0;
	private int defaultPageSize = 10;
	CategoryListener listener = null;

	boolean loading;

	private CategoryItemClickListener itemClickListener = new CategoryItemClickListener(this);

	int selectedPosition = 0;

	public ViewCategory(Context context) {
		super(context);
	}

	public ViewCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void startLoad() {
		// The previous task is cancelled before a new one starts, so results from an outdated load
		// are not relied on.
		cancelLoad();
		loadTask = new CategoryLoadTask(this);
		loadTask.executeTask(new Void[0]);
	}

	private void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	final void buildHeader() {
		// Removes the previous header so that a rebuild does not stack a second copy.
		removeAllHeaderViews();

		int count = categoryItems.size();
		itemIds = new int[count];
		headerLayout = new LinearLayout(getContext());
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		// two header items per row; header ids are negative to tell them apart from grid items
		for (int i = 0; i < count; ) {
			// MIN_VALUE + i stays negative for any int index; index 3 gets MIN_VALUE + 3.
			itemIds[i] = Integer.MIN_VALUE + i;

			LinearLayout rowLayout = new LinearLayout(getContext());
			rowLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Only the first row gets top padding.
			if (i == 0) {
				rowLayout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
			} else {
				rowLayout.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
			}

			rowLayout.setOrientation(LinearLayout.HORIZONTAL);

			// The i++ inside the call advances the loop, and itemIds[i - 1] is the id just
			// assigned. With 5 items the rows hold 2, 2 and 1.
			View hGridItem = createHeaderItem(categoryItems.get(i), i++, itemIds[i - 1]);
			rowLayout.addView(hGridItem);

			if (i < categoryItems.size()) {
				itemIds[i] = Integer.MIN_VALUE + i;
				hGridItem = createHeaderItem(categoryItems.get(i), i++, itemIds[i - 1]);
				rowLayout.addView(hGridItem);
			}

			headerLayout.addView(rowLayout);
		}
		addHeaderView(headerLayout);
	}

	/**
	 * Linear scan returning the position in categories, or -1 when no category has that id.
	 */
	public int indexOfItem(int mid) {
		int index = 0;
		for (CategoryInfo category : categories) {
			if (category.id == mid) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public View createHeaderItem(CategoryInfo categoryItem, int index, int itemId) {

		View view = LayoutInflater.from(getContext()).inflate(R.layout.grid_item, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.logo);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = logoWidth;
		lp.height = logoHeight;
		imageView.setLayoutParams(lp);
		// This tag is what the header branch of onLogoLoaded searches for.
		imageView.setTag(String.format("header_item_logo_%d", itemId));

		Button button = (Button)view.findViewById(R.id.logo_body);
		lp = button.getLayoutParams();
		lp.width = logoWidth;
		lp.height = logoHeight;
		button.setLayoutParams(lp);
		// The index tag tells itemClickListener which header item was pressed.
		button.setTag(Integer.valueOf(index));
		button.setOnClickListener(itemClickListener);

		// The request is keyed by the negative id, so the loaded bitmap takes the header branch in
		// onLogoLoaded.
		bitmapCache.requestBitmap(itemId, categoryItem.logo);

		return view;
	}

	@Override
	public void onLogoLoaded(int itemId, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}

		if (itemId > 0) {// grid view item
			int start = getFirstVisiblePosition();
			int end = getLastVisiblePosition();
			// With nothing laid out, the bitmap is dropped.
			if (end < start) {
				return;
			}

			// len is the visible span; positions within len before start or after end are
			// accepted. For example, start 10 and end 16 give len 6 and accept positions 4 to 22.
			int len = end - start;
			int position = indexOfItem(itemId);
			if (position < start - len || position > end + len) {
				return;
			}

			// While the cache holds more than three times len (18 when len is 6), bitmaps of
			// categories outside the window are removed.
			for (int i = 0; i < categories.size(); i++) {
				if (bitmapCache.getCount() <= len * 3) {
					break;
				}
				if (i >= start - len && i <= end + len) {
					continue;
				}
				CategoryInfo info = categories.get(i);
				bitmapCache.removeBitmap(info.id);
			}

			bitmapCache.putBitmap(itemId, bitmap);

			// The bitmap is cached even when no view with this tag is on screen.
			ImageView imageView = (ImageView) findViewWithTag(String.format("gridItemlogo%d", itemId));
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			ImageView imageView;// header item
			if (headerLayout != null) {
				imageView = (ImageView) headerLayout.findViewWithTag(String.format(
						"header_item_logo_%d", itemId));
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public void refresh() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void getCategory() {
		categories.clear();
		categoryItems.clear();
		refresh();
		startLoad();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Each header row takes columnCount adapter positions; with one header and 3 columns,
		// position 5 maps to category 2.
		int keyPosition = position - getHeaderViewCount() * columnCount;
		if (keyPosition < 0 || keyPosition >= categories.size()) {
			return;
		}

		CategoryInfo info = categories.get(keyPosition);
		if (info == null) {
			return;
		}

		if (listener != null) {
			listener.onCategoryClick(info.name, info.type, info.param, info.id);
			StatsUtil.logCategoryClick(info.name, info.param, keyPosition + getHeaderViewCount() * 4, info.type);
		}
	}

	public void setIViewCategory(CategoryListener l) {
		listener = l;
	}
}
