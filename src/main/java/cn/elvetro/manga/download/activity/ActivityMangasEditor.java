/*
 * Shows a grid of manga entries that a subclass loads through setItems, with an edit mode for
 * selecting entries and deleting them; subclasses decide what opening, long-pressing and deleting
 * an item does. The adapter binds each EditItem into an ItemHolder and tags the row with its
 * position. The shared click and long-click listeners read that tag to find the item. The scroll
 * listener fades the header and holds back cover loading while the grid moves. The fields
 * editMode, selectedCount and allSelected are shared state that the click handlers,
 * toggleEditMode, toggleSelectAll and onClickDelete keep in step with the bottom bar buttons.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import app.support2.ScreenUtil;
import app.util.BukaUtils;
import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityMangasEditor extends BukaTranslucentActivity {

	public static final int DEFAULT_INDEX = 0;

	protected RecyclerView recyclerView;
	protected GridLayoutManager layoutManager;
	private View headerView;
	private TextView titleView;
	private TextView editToggle;
	private EmptyView emptyView;
	private boolean editEntryVisible = true;

	private boolean editMode = false;

	private boolean allSelected = false;
	private Button selectAllButton;
	private Button deleteButton;
	private LinearLayout bottomBar;

	private ImageView checkIcon;

	private GridAdapter adapter;

	/**
	 * Row model that the subclass fills in; selected is the only field this class changes on its
	 * own, while updateItem rewrites coverUrl, subtitle and enabled.
	 */
	protected class EditItem {
		public int mangaId;
		public String coverUrl;
		public String imageKey;
		public String title;
		public String subtitle;
		public int position;
		public boolean enabled;
		public boolean showBadge;
		public boolean selected;
	}

	/**
	 * The adapter's backing list, replaced only by setItems; adapter positions index straight into
	 * it.
	 */
	private List<EditItem> items = new ArrayList<EditItem>();
	/**
	 * True while the grid is dragging or settling; bindItem then skips covers that are not already
	 * in Fresco's memory cache.
	 */
	private boolean scrolling = false;

	protected class ItemHolder extends RecyclerView.ViewHolder {
		public ImageView coverImage;
		public TextView nameText;
		public TextView subtitleText;
		public ImageView checkImage;
		public FrameLayout frameLayout;
		public TextView detailText;
		public TextView stateView;

		public ItemHolder(View v) {
			super(v);
		}
	}

	private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).mangaId;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater flater = getLayoutInflater();
			View v = flater.inflate(2131493210, parent, false);

			ItemHolder holder = new ItemHolder(v);

			// Every row shares the single click and long-click listener instances; they tell rows
			// apart by the position tag set in onBindViewHolder.
			holder.itemView.setOnClickListener(clickListener);
			holder.itemView.setOnLongClickListener(longClickListener);
			holder.coverImage = v.findViewById(2131297115);
			holder.nameText = v.findViewById(com.huawei.android.hms.base.R.id.name);
			holder.subtitleText = v.findViewById(2131296977);
			holder.checkImage = v.findViewById(2131296518);
			holder.frameLayout = v.findViewById(2131297620);
			holder.detailText = v.findViewById(2131297623);
			holder.stateView = v.findViewById(2131297206);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemHolder h = (ItemHolder)holder;
			// The position tag is how handleItemClick and ItemLongClickListener map a clicked view
			// back to its entry in items.
			h.itemView.setTag(position);

			EditItem item = items.get(position);
			bindItem(h, item);
		}
	}

	private class ItemLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// The tag is the position from the last bind, so it is only correct for items as they
			// stood then.
			int position = (Integer)v.getTag();
			EditItem item = items.get(position);
			onItemLongClick(position, item);
			return true;
		}
	}

	private class GridScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					scrolling = false;
					// Once scrolling stops, rows bound while moving may have their cover cleared,
					// so the visible range is loaded now.
					loadVisibleImages();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
					scrolling = true;
					break;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
			// Only while row 0 is on screen does the header alpha follow the scroll; once it is
			// gone the header is fully opaque, unless the list is empty.
			if (firstVisiblePosition == 0) {
				View firstVisibleView = recyclerView.getChildAt(firstVisiblePosition);
				if (firstVisibleView != null) {
					// fade the header in as the first row moves up the screen
					int[] location = new int[2];
					firstVisibleView.getLocationOnScreen(location);
					float alpha = 0;
					// Example: if the first row's top is at y = 120, alpha = 120 / 240 = 0.5 and
					// the header shows at 0.5; at y = 0 or above the screen top the header is
					// fully opaque.
					if (location[1] >= 0) {
						alpha = (float) (location[1] / 240.0);
					}
					headerView.setAlpha(1 - alpha);
				}
			} else if (!items.isEmpty()) {
				headerView.setAlpha(1);
			}
			super.onScrolled(recyclerView, dx, dy);
		}
	}

	private ItemClickListener clickListener = new ItemClickListener();
	private ItemLongClickListener longClickListener = new ItemLongClickListener();
	private GridScrollListener scrollListener = new GridScrollListener();

	public void onBackPressed() {
		// In edit mode Back leaves edit mode, which clears selections, rather than closing the
		// screen.
		if (editMode) {
			toggleEditMode();
		} else {
			super.onBackPressed();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(2131492942);

		Toolbar toolbar = findViewById(2131297743);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView)findViewById(R.id.title);

		// Large screens get four columns and other screens get three.
		int numColumns = ScreenUtil.isLargeScreen(this) ? 4 : 3;
		layoutManager = new GridLayoutManager(this, numColumns);
		adapter = new GridAdapter();
		// Stable ids must be switched on before rows are bound so that findViewHolderForItemId
		// works in updateItem.
		adapter.setHasStableIds(true);

		recyclerView = (RecyclerView) findViewById(2131296852);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);

		emptyView = (EmptyView)findViewById(2131296722);
		editToggle = (TextView)findViewById(2131296707);
		editToggle.setOnClickListener(clickListener);
		// Applies any value a subclass stored through setEditEntryVisible before the toggle view
		// existed.
		setEditEntryVisible(editEntryVisible);

		checkIcon = (ImageView) findViewById(2131296425);
		bottomBar = (LinearLayout) findViewById(2131296421);
		selectAllButton = (Button) findViewById(2131297535);
		selectAllButton.setOnClickListener(clickListener);
		deleteButton = (Button) findViewById(2131296618);
		deleteButton.setOnClickListener(clickListener);
		// selectedCount is still 0 here, so Delete starts disabled.
		deleteButton.setEnabled(selectedCount > 0);

		headerView = findViewById(2131298158);
		// The header starts hidden and becomes visible only through the scroll listener's fade.
		headerView.setAlpha(0);
	}

	/**
	 * Sets the cover URI for each visible row that has a holder, with no cache check; rows with no
	 * holder yet are left to onBindViewHolder.
	 */
	private void loadVisibleImages() {
		int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
		int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();

		// findFirstVisibleItemPosition returns a negative value when nothing is laid out, and then
		// there is nothing to load.
		if (lastVisibleIndex < firstVisibleIndex || firstVisibleIndex < 0)
			return;

		for (int i = firstVisibleIndex; i <= lastVisibleIndex; ++i) {
			ItemHolder holder = (ItemHolder)recyclerView.findViewHolderForAdapterPosition(i);
			if (holder == null) {
				continue;
			}
			EditItem rowItem = items.get(i);

			String imageKey = rowItem.imageKey;
			String url = BukaUtils.normalizeImageUrl(imageKey);
			if (TextUtils.isEmpty(url)) {
				holder.coverImage.setImageURI(null);
				holder.coverImage.setTag(false);
			} else {
				Uri uri = Uri.parse(url);
				holder.coverImage.setImageURI(uri);
				holder.coverImage.setTag(true);
			}
		}
	}

	/**
	 * Sets the cover as soon as the grid is idle; while the grid scrolls it sets the cover only
	 * when the image is already cached. The Boolean tag records whether a URI was set.
	 */
	private void bindItem(ItemHolder holder, EditItem item) {
		// load poster
		String imageKey = item.imageKey;
		String url = BukaUtils.normalizeImageUrl(imageKey);
		if (TextUtils.isEmpty(url)) {
			holder.coverImage.setImageURI(null);
			holder.coverImage.setTag(false);
		} else {
			Uri uri = Uri.parse(url);
			if (!scrolling || Fresco.getImagePipeline().isInBitmapMemoryCache(uri)) {
				holder.coverImage.setImageURI(uri);
				holder.coverImage.setTag(true);
			} else {
				holder.coverImage.setImageURI(null);
				holder.coverImage.setTag(false);
			}
		}

		bindItemViews(holder,
				item.title,
				item.coverUrl,
				item.subtitle,
				item.selected,
				item.enabled,
				item.showBadge);
	}

	protected abstract void openItem(int position, EditItem item);

	protected abstract void onItemLongClick(int position, EditItem item);

	/**
	 * Keeps the button's label, colour and background together with the allSelected flag, so the
	 * next toggleSelectAll flips from the state shown.
	 */
	private void updateSelectAllButton(boolean selected) {
		selectAllButton.setText(selected ? 2131689766 : 2131690849);
		selectAllButton.setTextColor(getResources().getColor(selected ? 2131099943 : 2131099937));
		selectAllButton.setBackgroundResource(selected ? 2131230915 : 2131230911);
		allSelected = selected;
	}

	/**
	 * Number of items currently marked selected; handleItemClick, toggleSelectAll, toggleEditMode
	 * and onClickDelete must keep it in step with the selected flags.
	 */
	private int selectedCount;

	private class ItemClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				// Delete only asks for confirmation here; the removal goes through
				// MangasEditorConfirmListener.
				case 2131296618: {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMangasEditor.this);
					builder.setMessage(getString(2131690408));
					builder.setPositiveButton(getString(2131689722),
							new MangasEditorConfirmListener(ActivityMangasEditor.this));
					builder.setNegativeButton(getString(2131689720), null);
					builder.show();
					break;
				}
				case 2131296707: {
					toggleEditMode();
					break;
				}
				case 2131297535: {
					toggleSelectAll();
					break;
				}
				case 2131297133: {
					handleItemClick(v);
					break;
				}
			}
		}
	}

	/**
	 * Outside edit mode a click opens the item. In edit mode it flips the selection of an enabled
	 * item and updates the count and buttons. Example: with 3 enabled items, the third selection
	 * makes selectedCount 3 == items.size(), so Select All shows its selected state. If any item
	 * is disabled, clicks can never make the count reach items.size().
	 */
	private void handleItemClick(View v) {
		int position = (Integer)v.getTag();
		EditItem item = items.get(position);
		if (editMode) {
			if (item.enabled) {
				item.selected = !item.selected;
				if (item.selected) {
					++selectedCount;
				} else {
					--selectedCount;
				}
				updateSelectAllButton(selectedCount == items.size());
				deleteButton.setEnabled(selectedCount > 0);

				// Redraws only this row's text and check icon, so the whole adapter is not
				// refreshed on every tap.
				updateItem(item.mangaId, item.coverUrl, item.subtitle, item.enabled);
			}
		} else {
			openItem(position, item);
		}
	}

	protected abstract void onDeleteIds(List<Integer> deleteIds);

	/**
	 * Gathers the ids of selected items in list order and passes them to onDeleteIds, then resets
	 * selection state. It does not touch items itself; the list changes only when setItems is
	 * called. Select All stays enabled unless every item was selected, and that case also leaves
	 * edit mode.
	 */
	void onClickDelete() {
		List<Integer> deleteIds = new ArrayList<>();
		for (EditItem it : items) {
			if (it.selected) {
				deleteIds.add(it.mangaId);
			}
		}

		if (!deleteIds.isEmpty()) {
			onDeleteIds(deleteIds);

			selectedCount = 0;
			updateSelectAllButton(false);
			selectAllButton.setEnabled(deleteIds.size() < items.size());
			deleteButton.setEnabled(false);

			if (deleteIds.size() == items.size()) {
				toggleEditMode();
			}
		}
	}

	private void toggleEditMode() {
		// Entering edit mode needs at least one item; leaving it is always allowed.
		if (editMode || !items.isEmpty()) {
			// A list of exactly one item whose subtitle is not empty cannot enter edit mode; a
			// dialog is shown instead.
			if (editMode || items.size() != 1 || TextUtils.isEmpty(items.get(0).subtitle)) {
				boolean willEnterEditMode = !editMode;
				if (editMode) {
					// Only when leaving edit mode: willEnterEditMode is false, so every item is
					// deselected.
					for (EditItem it : items) {
						it.selected = willEnterEditMode;
					}
				}
				editMode = willEnterEditMode;
				adapter.notifyDataSetChanged();
				checkIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
				bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
				editToggle.setText(editMode ? 2131689766 : 2131690039);
				// Each switch in either direction starts again with no selection and Select All in
				// its unselected state.
				selectedCount = 0;
				updateSelectAllButton(false);
			} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivityMangasEditor.this);
				builder1.setMessage(getResources().getString(2131690010));
				builder1.setCancelable(false);
				builder1.setPositiveButton(getResources().getString(2131689722), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder1.show();
			}
		}
	}

	/**
	 * Selects or deselects only enabled items and recounts them. Example: 5 items with 1 disabled
	 * gives selectedCount 4 after selecting all, and 0 after the next press.
	 */
	private void toggleSelectAll() {
		allSelected = !allSelected;
		selectedCount = 0;
		for (EditItem it : items) {
			if (it.enabled) {
				it.selected = allSelected;
				selectedCount += allSelected ? 1 : 0;
			}
		}
		adapter.notifyDataSetChanged();

		updateSelectAllButton(allSelected);
		// Delete follows the toggle rather than the count, so it is enabled even when no item is
		// enabled.
		deleteButton.setEnabled(allSelected);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Fills a row's texts. The detail frame is hidden when countText is empty. Rows in edit mode
	 * that are enabled show a check image for their selected state; all other rows show the badge
	 * view instead, if showBadge is set.
	 */
	private void bindItemViews(ItemHolder holder, String itemTitle, String itemSubTitle, String countText,
							   boolean selected, boolean enabled, boolean showBadge) {
		holder.nameText.setText(itemTitle);
		holder.subtitleText.setText(itemSubTitle);
		if (TextUtils.isEmpty(countText)) {
			holder.frameLayout.setVisibility(View.GONE);
		} else {
			holder.frameLayout.setVisibility(View.VISIBLE);
			holder.detailText.setText(countText);
		}

		if (editMode && enabled) {
			holder.checkImage.setVisibility(View.VISIBLE);
			holder.checkImage.setImageResource(selected ? 2131231289 : 2131231290);
			holder.stateView.setVisibility(View.GONE);
		} else {
			holder.checkImage.setVisibility(View.GONE);
			holder.stateView.setVisibility(showBadge ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Updates the stored item only when its row has a holder, so updates for rows off screen are
	 * dropped, not stored.
	 */
	protected void updateItem(int itemId, String coverUrl, String subTitle, boolean enabled) {
		ItemHolder holder = (ItemHolder)recyclerView.findViewHolderForItemId(itemId);
		if (holder == null) {
			// item is not visible at current time
			return;
		}

		int pos = holder.getAdapterPosition();
		// A holder can still be found while its adapter position is pending after a data change,
		// and then the items index would be meaningless.
		if (pos == RecyclerView.NO_POSITION) {
			return;
		}
		EditItem item = items.get(pos);
		item.coverUrl = coverUrl;
		item.subtitle = subTitle;
		item.enabled = enabled;
		bindItemViews(holder, item.title, coverUrl, subTitle, item.selected, item.enabled, item.showBadge);
	}

	/**
	 * Safe to call before onCreate: the value is kept in editEntryVisible and applied once the
	 * toggle view is found.
	 */
	protected void setEditEntryVisible(boolean visible) {
		editEntryVisible = visible;
		if (editToggle != null) {
			editToggle.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected void showEmptyText(@StringRes int emptyTextResId) {
		emptyView.setEmptyText(emptyTextResId);
	}

	/**
	 * Copies the entries into this class's own list, so later changes to the caller's list do not
	 * affect the grid. The empty view is shown only when the new list is empty.
	 */
	protected void setItems(List<EditItem> items) {
		this.items.clear();
		this.items.addAll(items);
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	protected void setTitleText(@StringRes int titleResId) {
		titleView.setText(titleResId);
	}
}
