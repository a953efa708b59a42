/*
 * Shows a recommendation feed in a RecyclerView. A RecomLoadTask can first publish a cached
 * response and then fetches a fresh one, writing successful results back to the cache file. Each
 * response is flattened by buildItems into the shared items list of rows, group headers and a
 * footer, which RecomAdapter maps to view types and binds. While the list is dragged, covers not
 * already in Fresco's memory cache are left empty and flagged false on the cover view's tag;
 * refreshVisibleCovers fills them in when scrolling goes idle. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy, and the three events it receives only trigger
 * a full rebind.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.Codes;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.Navigator;
import cn.elvetro.manga.logic.RecomService;
import cn.elvetro.manga.logic.Settings;
import cn.elvetro.manga.md.dialog.ShareDialog;
import cn.elvetro.manga.md.model.values.EmptyValue3;
import cn.elvetro.manga.md.model.event.LogoutEvent;
import cn.elvetro.manga.md.model.event.NightModeEvent;
import cn.elvetro.manga.md.model.response.recom.RecomFooter;
import cn.elvetro.manga.logic.RecomItem;
import cn.elvetro.manga.md.model.response.recom.RecomMangaSection;
import cn.elvetro.manga.md.model.response.recom.RecomResponse;
import cn.elvetro.manga.md.model.response.recom.RecomRowData;
import cn.elvetro.manga.md.model.response.recom.RecomSection;
import cn.elvetro.manga.md.stat.ClickStat;
import app.files.CacheFiles;
import cn.elvetro.manga.md.widget.RecommendHeaderGallery;
import cn.elvetro.manga.ui.R;
import app.support2.ThreadPoolTask;
import app.support2.FileUtil;
import app.util.BukaUtils;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentRecom extends FragmentMainPanel {
	public static final String TAG = FragmentRecom.class.getSimpleName();
	private LinearLayoutManager layoutManager;
	private RecomAdapter adapter;
	private RecomLoadTask loadTask;
	/**
	 * Set by onBindViewHolder from the order in which positions are bound; refreshVisibleCovers
	 * uses it to load covers in scroll direction.
	 */
	private boolean scrollingForward;
	/**
	 * True while the list is dragged or settling; binding then skips covers that are not in the
	 * bitmap memory cache.
	 */
	private boolean isDragging;
	private ShareDialog shareDialog;
	private ItemClickListener itemClickListener;
	private PictureClickListener pictureClickListener;
	/**
	 * Holds only RecomRow, GroupHeader and RecomFooter objects, since getItemViewType casts
	 * anything that is not a header or footer to RecomRow.
	 */
	public List<Object> items;
	/**
	 * Refilled each time the picture row is bound; PictureClickListener looks up the clicked item
	 * here by the gallery's index.
	 */
	public List<RecomItem> selectedPictures;
	/**
	 * Last night-mode value received from NightModeEvent; it decides whether tips of type 17 items
	 * are shown.
	 */
	private boolean flagFromEvent;

	/**
	 * The adapter and listeners are created here, before any view exists, so onViewCreated and
	 * onCreateViewHolder can use them directly.
	 */
	public FragmentRecom() {
		scrollingForward = true;
		isDragging = false;
		flagFromEvent = false;
		items = new ArrayList<Object>();
		selectedPictures = new ArrayList<RecomItem>();
		adapter = new RecomAdapter();
		itemClickListener = new ItemClickListener();
		pictureClickListener = new PictureClickListener();
	}

	/**
	 * Negative types are assigned locally (-1 pictures, -2 categories, -3 manga triples, -4 pairs,
	 * -5 separator line); 1, 2 and 3 come from the server rows. getItemViewType maps each of these
	 * to a view type.
	 */
	class RecomRow {
		public int type;
		List<RecomItem> items = new ArrayList<RecomItem>();
	}

	/**
	 * Becomes a group bar row; the header object is also stored as the tag of its "more" text so
	 * ItemClickListener can open its link.
	 */
	class GroupHeader {
		public String title;
		public String subtitle;
		public int groupType;
		public String link;
	}

	/**
	 * May deliver two responses to the list: a cached one through progress and the fetched one as
	 * the result.
	 */
	class RecomLoadTask extends ThreadPoolTask<Void, RecomResponse, RecomResponse> {
		private boolean useCache = false;

		public RecomLoadTask(boolean useCache) {
			this.useCache = useCache;
		}

		/**
		 * Returns null when the fragment has no activity. With useCache the cached response is
		 * published before the network call, so the list shows stale data while the fetch runs.
		 */
		protected RecomResponse loadRecom(Void... params) {
			RecomResponse result = null;
			if (getActivity() == null)
				return null;

			File cacheFile = CacheFiles.getFile(getActivity(), "cache_request_main_recom.tmp");

			String filePath = cacheFile.getAbsolutePath();
			if (useCache) {
				RecomResponse recomResponse = RecomResponse.fromFile(filePath);
				if (recomResponse != null) {
					publishProgress(recomResponse);
				}
			}

			RecomService recomService = new RecomService();
			result = recomService.fetchRecom();
			// Only a successful response with cache content overwrites the file, so a failed fetch
			// keeps the previous cache for the next start.
			if (result != null && result.code == 0 && !TextUtils.isEmpty(result.cacheContent)) {
				FileUtil.writeFile(filePath, result.cacheContent);
			}
			return result;
		}

		/**
		 * The refresh indicator is stopped even when the fetch failed; a null result leaves the
		 * current list untouched.
		 */
		protected void onRecomResult(RecomResponse recomResponse) {
			super.onPostExecute(recomResponse);
			setRefreshing(false);
			if (recomResponse != null) {
				onRecomLoaded(recomResponse);
			}
		}

		protected void onRecomProgress(RecomResponse... recomResponses) {
			super.onProgressUpdate(recomResponses);
			// Only the first published response is used; loadRecom publishes at most one.
			onRecomLoaded(recomResponses[0]);
		}

		@Override
		protected RecomResponse doInBackground(Void... params) {
			return loadRecom(params);
		}

		@Override
		protected void onPostExecute(RecomResponse result) {
			onRecomResult(result);
		}

		@Override
		protected void onProgressUpdate(RecomResponse... values) {
			onRecomProgress(values);
		}
	}

	/**
	 * Responses with a non-zero code are ignored, so an error never clears an already shown list.
	 */
	private void onRecomLoaded(RecomResponse recomResponse) {
		if (recomResponse != null && recomResponse.code == 0) {
			buildItems(recomResponse);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds items from scratch in a fixed order: picture row, category row, separator line,
	 * server rows, titled sections, manga sections, footer. For example, a response with only a
	 * footer yields two entries: the line and the footer.
	 */
	private void buildItems(RecomResponse recomResponse) {
		items.clear();
		if (recomResponse.topItems != null && recomResponse.topItems.length > 0) {
			RecomRow row = new RecomRow();
			row.type = -1;
			Collections.addAll(row.items, recomResponse.topItems);
			items.add(row);
		}

		// The category row has four item holders and binding fills them by index, so fewer than
		// four items would leave holders without data; items past the fourth are not shown.
		if (recomResponse.categoryItems != null && recomResponse.categoryItems.length >= 4) {
			RecomRow row = new RecomRow();
			row.type = -2;
			Collections.addAll(row.items, recomResponse.categoryItems);
			items.add(row);
		}

		// add line
		RecomRow lineRow = new RecomRow();
		// The separator is added even when the response holds nothing else.
		lineRow.type = -5;
		items.add(lineRow);

		// add rows
		int rowType, numItem;
		if (recomResponse.rows != null) {
			for (RecomRowData rowData : recomResponse.rows) {
				if (rowData.items != null) {
					rowType = rowData.type;
					numItem = rowData.items.length;
					// Type 2 rows bind one item and types 1 and 3 bind three, so each needs at
					// least that many; rows of any other type are dropped. && binds tighter than
					// ||, so the check reads (type 2 and at least 1) or (type 1 or 3 and at least
					// 3).
					if (rowType == 2 && numItem >= 1 || (rowType == 1 || rowType == 3) && numItem >= 3) {
						RecomRow row = new RecomRow();
						row.type = rowData.type;
						Collections.addAll(row.items, rowData.items);
						items.add(row);
					}
				}
			}
		}

		// add sections
		int count;
		RecomRow row;
		if (recomResponse.sections != null) {
			for (RecomSection recomSection : recomResponse.sections) {
				// A section needs at least one full pair; the header is only added when its title
				// is non-empty.
				if (recomSection != null && recomSection.items != null && recomSection.items.length >= 2) {
					if (!TextUtils.isEmpty(recomSection.title)) {
						GroupHeader groupHeader = new GroupHeader();
						groupHeader.title = recomSection.title;
						groupHeader.subtitle = recomSection.subtitle;
						groupHeader.groupType = recomSection.groupType;
						groupHeader.link = recomSection.link;
						items.add(groupHeader);
					}
					// Items are paired into two-column rows and an odd last item is dropped: 5
					// items give count 2, using indices 0 to 3 and skipping index 4.
					count = recomSection.items.length / 2;
					for (int i = 0; i < count; i++) {
						row = new RecomRow();
						row.type = -4;

						// groupName carries the section title into the click statistic reported by
						// ItemClickListener.
						recomSection.items[i * 2].groupName = recomSection.title;
						row.items.add(recomSection.items[i * 2]);

						recomSection.items[i * 2 + 1].groupName = recomSection.title;
						row.items.add(recomSection.items[i * 2 + 1]);

						items.add(row);
					}
				}
			}
		}

		// add mangas sections
		if (recomResponse.mangaSections != null) {
			for (RecomMangaSection recomMangaSection : recomResponse.mangaSections) {
				if (recomMangaSection != null && recomMangaSection.mangas != null && recomMangaSection.mangas.length >= 2) {
					if (!TextUtils.isEmpty(recomMangaSection.title)) {
						GroupHeader groupHeader = new GroupHeader();
						groupHeader.title = recomMangaSection.title;
						groupHeader.subtitle = recomMangaSection.subtitle;
						groupHeader.groupType = recomMangaSection.groupType;
						groupHeader.link = recomMangaSection.link;
						items.add(groupHeader);
					}
					// Mangas are grouped in threes and a remainder is dropped: 7 mangas give 2
					// rows using indices 0 to 5.
					count = recomMangaSection.mangas.length / 3;
					for (int i = 0; i < count; i++) {
						int start = i * 3;

						row = new RecomRow();
						row.type = -3;

						for (int offset = 0; offset < 3; offset++) {
							MangaInfo mangaInfo = recomMangaSection.mangas[start + offset];
							RecomItem recomItem = new RecomItem();
							recomItem.title = mangaInfo.title;
							// A 2:3 aspect makes the binder size the M3 row as threeItemWidth * 3
							// / 2, e.g. 320 px wide gives a 480 px image area.
							recomItem.imageWidth = 2;
							recomItem.imageHeight = 3;
							recomItem.cover = mangaInfo.cover;
							// Type 1 with the manga id as a string is what Navigator.open receives
							// when the item is clicked.
							recomItem.type = 1;
							recomItem.id = Integer.toString(mangaInfo.id);
							recomItem.groupName = recomMangaSection.title;
							row.items.add(recomItem);
						}
						items.add(row);
					}
				}
			}
		}

		// add footer
		if (recomResponse.footer != null) {
			// The footer is added last, so it always sits at the end of the list.
			items.add(recomResponse.footer);
		}
	}

	/**
	 * An unfinished task is cancelled first so its late results do not overwrite the list built by
	 * the new task.
	 */
	private void reloadData(boolean useCache) {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		loadTask = new RecomLoadTask(useCache);
		loadTask.executeOnThreadPool(new Void[0]);
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		reloadData(false);
	}

	@Override
	public void onUserVisibilityChanged(boolean isVisibleToUser) {
		super.onUserVisibilityChanged(isVisibleToUser);
		reloadData(isVisibleToUser);
	}

	/**
	 * Loads covers for visible rows that were bound without one. When scrolling backward, the
	 * bounds are swapped and the walk runs downward: first 3 and last 6 give count 4 and,
	 * backward, positions 6, 5, 4, 3.
	 */
	private void refreshVisibleCovers() {
		int firstPosition = layoutManager.findFirstVisibleItemPosition(), lastPosition = layoutManager.findLastVisibleItemPosition();
		// A negative first position means nothing is laid out yet; an inverted range is skipped as
		// well.
		if (lastPosition < firstPosition || firstPosition < 0)
			return;

		int count = lastPosition - firstPosition + 1;
		int addition = 1;
		if (!scrollingForward) {
			addition = -1;
			int temp = firstPosition;
			firstPosition = lastPosition;
			lastPosition = temp;
		}

		int position;
		RecyclerView.ViewHolder cellHolder;
		RowHolder rowHolder;
		RecomItemHolder recomItemHolder;
		for (int i = 0; i < count; i++) {
			position = firstPosition + i * addition;
			if (position >= 0) {
				cellHolder = recyclerView.findViewHolderForAdapterPosition(position);
				if (cellHolder instanceof RowHolder) {
					rowHolder = (RowHolder) cellHolder;
					// Only RecomRow entries get RowHolders, so the cast matches the holder check
					// above.
					RecomRow recomRow = (RecomRow) items.get(position);
					for (int j = 0; j < rowHolder.itemHolders.size(); j++) {
						recomItemHolder = rowHolder.itemHolders.get(j);
						// The tag was set to a Boolean during binding; false marks a cover that
						// was skipped or empty and still needs loading.
						if (!(Boolean) recomItemHolder.cover.getTag()) {
							String imageUrl = recomRow.items.get(j).cover;
							recomItemHolder.cover.setImageURI(TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl));
							recomItemHolder.cover.setTag(true);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState) {
		case RecyclerView.SCROLL_STATE_IDLE:
			isDragging = false;
			refreshVisibleCovers();
			break;
		case RecyclerView.SCROLL_STATE_DRAGGING:
		case RecyclerView.SCROLL_STATE_SETTLING:
			isDragging = true;
			break;
		}
	}

	@Override
	public String getSimpleTag() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in onCreate; the running task is cancelled
		// so it does not post results to a destroyed fragment.
		EventBus.getDefault().unregister(this);
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NightModeEvent event) {
		// The value is kept so later binds of type 17 items also use it, and a full rebind updates
		// rows already on screen.
		flagFromEvent = event.isNightMode();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EmptyValue3 event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LogoutEvent event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setClickable(false);
	}

	/**
	 * itemHolders follow the order of the row's items; binding and refreshVisibleCovers index both
	 * lists with the same index.
	 */
	class RowHolder extends RecyclerView.ViewHolder {
		public View rowView;
		public List<RecomItemHolder> itemHolders;

		public RowHolder(View itemView) {
			super(itemView);

			itemHolders = new ArrayList<RecomItemHolder>();
		}
	}

	class GroupBarHolder extends RecyclerView.ViewHolder {
		public TextView nameText;
		public TextView moreText;

		public GroupBarHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * tips is set only for category rows; createItemHolder leaves it null and updateItemVisibility
	 * skips a null view.
	 */
	class RecomItemHolder {
		public LinearLayout container;
		public ImageView cover;
		public TextView title;
		public View tips;
	}

	/**
	 * View type constants are local to the adapter; getItemViewType derives them from the RecomRow
	 * type codes.
	 */
	class RecomAdapter extends RecyclerView.Adapter {
		private final int typeL1R2 = 1;
		private final int typeB1 = 2;
		private final int typeL2R1 = 3;
		private final int typeGroupBar = 4;
		private final int typeC2 = 5;
		private final int typeM3 = 6;
		private final int typePictures = 7;
		private final int typeFooter = 8;
		private final int typeCategoryRow = 9;
		private final int typeLine = 10;

		/**
		 * Position of the previous bind, compared with the next one to guess scroll direction.
		 */
		private int lastPosition = 0;

		RecomAdapter() {

		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Binding a higher or equal position than last time is taken as scrolling forward.
			scrollingForward = position >= lastPosition;
			lastPosition = position;

			int start, recomRowType;
			RowHolder rowHolder;
			PictureRowHolder pictureRowHolder;
			List<String> pictures;
			RecomRow recomRow;
			int definedWidth, itemWidth, oneItemWidth, twoItemWidth, threeItemWidth, columnWidth, itemHeight;
			switch (recomRowType = holder.getItemViewType()) {
			case typeFooter:
				FooterHolder footerHolder = (FooterHolder) holder;
				RecomFooter footer = (RecomFooter) items.get(position);
				// A new listener per bind carries this footer's data. Missing entries lose their
				// click listener but keep whatever text the holder showed before.
				FooterClickListener footerClickListener = new FooterClickListener(footer);
				if (footer.share != null) {
					footerHolder.shareButton.setText(footer.share.title);
					footerHolder.shareButton.setOnClickListener(footerClickListener);
				} else {
					footerHolder.shareButton.setOnClickListener(null);
				}
				if (footer.notice != null) {
					footerHolder.noticeButton.setText(footer.notice.title);
					footerHolder.noticeButton.setOnClickListener(footerClickListener);
				} else {
					footerHolder.noticeButton.setOnClickListener(null);
				}
				if (footer.partner != null) {
					footerHolder.partnerButton.setText(footer.partner.title);
					footerHolder.partnerButton.setOnClickListener(footerClickListener);
				} else {
					footerHolder.partnerButton.setOnClickListener(null);
				}
				if (footer.like != null) {
					footerHolder.likeButton.setText(footer.like.title);
					footerHolder.likeButton.setOnClickListener(footerClickListener);
				} else {
					footerHolder.likeButton.setOnClickListener(null);
				}
				break;
			case typeGroupBar:
				GroupBarHolder groupBarHolder = (GroupBarHolder) holder;
				GroupHeader groupHeader = (GroupHeader) items.get(position);
				groupBarHolder.nameText.setText(groupHeader.title);
				groupBarHolder.moreText.setText(groupHeader.subtitle);
				// The header becomes the tag read by ItemClickListener when "more" is clicked.
				groupBarHolder.moreText.setTag(groupHeader);
				break;
			case typeLine:
				break;
			case typePictures:
				pictureRowHolder = (PictureRowHolder) holder;
				recomRow = (RecomRow) items.get(position);
				// The list is replaced on each bind so it stays in the same order as the URLs
				// passed to the gallery, which PictureClickListener relies on.
				selectedPictures.clear();
				if (!recomRow.items.isEmpty()) {
					selectedPictures.addAll(recomRow.items);
				}
				pictures = new ArrayList<String>();
				for (RecomItem item : selectedPictures) {
					pictures.add(item.cover);
				}
				pictureRowHolder.pictureView.setData(pictures, null);
				break;
			default:
				if (!(holder instanceof RowHolder))
					break;
				// Column widths come from the screen width minus card padding and screen margins
				// on both sides, then minus the gaps between columns. For itemWidth 1000 and a gap
				// of 20, two columns are 490 and three are 320.
				definedWidth = getResources().getDisplayMetrics().widthPixels;
				float density = getResources().getDisplayMetrics().density;

				int screenMargin = getResources().getDimensionPixelOffset(R.dimen.card_margin_screen_edge);
				itemWidth = definedWidth - getResources().getDimensionPixelOffset(R.dimen.recom_card_padding) * 2 - screenMargin * 2;
				columnWidth = getResources().getDimensionPixelOffset(R.dimen.recom_items_space);
				oneItemWidth = itemWidth - (1 - 1) * columnWidth;
				twoItemWidth = (itemWidth - (2 - 1) * columnWidth) / 2;
				threeItemWidth = (itemWidth - (3 - 1) * columnWidth) / 3;

				// 26 dp for the title strip below the image is added to the row height.
				itemHeight = (int) (26 * density);
				rowHolder = (RowHolder) holder;
				start = 0;
				int rowHeight = 0;
				recomRow = (RecomRow) items.get(position);
				// Category rows keep their layout height; the other rows are sized from the first
				// item's aspect ratio.
				if (recomRowType != typeCategoryRow) {
					int imageWidth = recomRow.items.get(start).imageWidth;
					int imageHeight = recomRow.items.get(start).imageHeight;
					if (recomRowType == typeB1) {
						// e.g. oneItemWidth 1000 with a 2:1 image gives a 500 px image height.
						rowHeight = (int) (1.0f * oneItemWidth * imageHeight / imageWidth);
					} else if (recomRowType == typeM3) {
						rowHeight = (int) (1.0f * threeItemWidth * imageHeight / imageWidth);
					} else {
						rowHeight = (int) (1.0f * twoItemWidth * imageHeight / imageWidth);
					}
					ViewGroup.LayoutParams layoutParams = rowHolder.rowView.getLayoutParams();
					layoutParams.height = rowHeight + itemHeight;
					rowHolder.rowView.setLayoutParams(layoutParams);
				}
				// Only as many items as the layout has holders are bound; extra items in server
				// rows of types 1 and 3 are not shown.
				for (int i = 0; i < rowHolder.itemHolders.size(); i++) {
					RecomItemHolder itemHolder = rowHolder.itemHolders.get(i);
					RecomItem item = recomRow.items.get(start + i);
					// The item becomes the container's tag, which ItemClickListener reads to
					// navigate.
					itemHolder.container.setTag(item);
					itemHolder.title.setText(item.title);
					if (TextUtils.isEmpty(item.cover)) {
						itemHolder.cover.setImageURI(null);
						itemHolder.cover.setTag(false);
					} else {
						Uri uri = Uri.parse(item.cover);
						// while scrolling, only covers already in memory are shown
						if (isDragging && !Fresco.getImagePipeline().isInBitmapMemoryCache(uri)) {
							itemHolder.cover.setImageURI(null);
							itemHolder.cover.setTag(false);
						} else {
							itemHolder.cover.setImageURI(uri);
							itemHolder.cover.setTag(true);
						}
					}
					updateItemVisibility(itemHolder.tips, item);
				}
				break;
			}
		}

		private void updateItemVisibility(View view, RecomItem item) {
			if (view != null) {

				// Types 15 and 14 follow user settings, type 17 follows the last night-mode event,
				// and every other type hides the tips view.
				if (item.type == 15) { // 新闻
					if (Settings.get().isShowNewsEntry(getActivity())) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				} else if (item.type == 14) { // 视频
					if (Settings.get().isShowVideoEntry(getActivity())) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				} else if (item.type == 17) {
					if (flagFromEvent) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			View rowView;
			RowHolder rowHolder;
			View itemView;
			PictureRowHolder pictureRowHolder;
			if (viewType == typePictures) {
				RecommendHeaderGallery pictureRowView = new RecommendHeaderGallery(getActivity());
				pictureRowView.setOnPictureClickListener(pictureClickListener);
				// Lets the picture gallery switch off the refresh layout while it is swiped.
				pictureRowView.setOnTouchListener(new ScrollTouchListener());
				pictureRowHolder = new PictureRowHolder(pictureRowView);
				viewHolder = pictureRowHolder;
				pictureRowHolder.pictureView = pictureRowView;
			} else if (viewType == typeCategoryRow) {
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				float density = getResources().getDisplayMetrics().density;
				// offset of the tips badge from the corner of each item
				int iconMargin = (int) ((screenWidth - 28.0f * density - 144.0f * density) / 8.0f * 0.3f - density * 5.0f);
				// The margin is clamped at zero on narrow screens. For a 1080 px width at density
				// 3: (1080 - 84 - 432) / 8 = 70.5, * 0.3 = 21.15, minus 15 gives 6 px.
				if (iconMargin < 0)
					iconMargin = 0;
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_category_row, parent, false);
				// Four slots whose order matches the category items bound by index.
				int[] itemIds = { R.id.group_first, R.id.group_second, R.id.group_third, R.id.group_fourth };
				rowHolder = new RowHolder(rowView);
				LinearLayout itemContainer;
				ImageView cover;
				TextView title;
				View tips;
				RecomItemHolder itemHolder;
				for (int itemId : itemIds) {
					itemContainer = (LinearLayout) rowView.findViewById(itemId);
					itemContainer.setOnClickListener(itemClickListener);
					cover = (ImageView) itemContainer.findViewById(R.id.cover);
					title = (TextView) itemContainer.findViewById(R.id.title);
					tips = itemContainer.findViewById(R.id.tips);
					// The tips view's parent must be a FrameLayout for this cast to hold.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tips.getLayoutParams();
					params.topMargin = iconMargin;
					params.rightMargin = iconMargin;
					tips.requestLayout();
					itemHolder = new RecomItemHolder();
					itemHolder.container = itemContainer;
					itemHolder.cover = cover;
					itemHolder.title = title;
					itemHolder.tips = tips;
					rowHolder.itemHolders.add(itemHolder);
				}
				rowHolder.rowView = rowView;

				viewHolder = rowHolder;
			} else if (viewType == typeLine) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_line, parent, false);

				viewHolder = new LineHolder(rowView);
			} else if (viewType == typeGroupBar) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_m_tb, parent, false);
				GroupBarHolder groupBarHolder = new GroupBarHolder(rowView);
				groupBarHolder.nameText = (TextView) rowView.findViewById(R.id.group_bar_name);
				groupBarHolder.moreText = (TextView) rowView.findViewById(R.id.group_bar_more);
				// The shared item listener tells this view apart from item containers by its id.
				groupBarHolder.moreText.setOnClickListener(itemClickListener);

				viewHolder = groupBarHolder;
			} else if (viewType == typeL1R2) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_m_l1r2, parent, false);

				rowHolder = new RowHolder(rowView);

				itemView = rowView.findViewById(R.id.group_first);
				rowHolder.itemHolders.add(createItemHolder(itemView));
				itemView = rowView.findViewById(R.id.group_second);
				rowHolder.itemHolders.add(createItemHolder(itemView));
				itemView = rowView.findViewById(R.id.group_third);
				rowHolder.itemHolders.add(createItemHolder(itemView));

				rowHolder.rowView = rowView;
				viewHolder = rowHolder;
			} else if (viewType == typeB1) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_m_b1, parent, false);

				rowHolder = new RowHolder(rowView);

				itemView = rowView.findViewById(R.id.group_first);
				rowHolder.itemHolders.add(createItemHolder(itemView));

				rowHolder.rowView = rowView;
				viewHolder = rowHolder;
			} else if (viewType == typeL2R1) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_m_l2r1, parent, false);

				rowHolder = new RowHolder(rowView);

				itemView = rowView.findViewById(R.id.group_first);
				rowHolder.itemHolders.add(createItemHolder(itemView));
				itemView = rowView.findViewById(R.id.group_second);
				rowHolder.itemHolders.add(createItemHolder(itemView));
				itemView = rowView.findViewById(R.id.group_third);
				rowHolder.itemHolders.add(createItemHolder(itemView));

				rowHolder.rowView = rowView;
				viewHolder = rowHolder;
			} else if (viewType == typeC2) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_m_c2, parent, false);

				rowHolder = new RowHolder(rowView);

				itemView = rowView.findViewById(R.id.group_first);
				rowHolder.itemHolders.add(createItemHolder(itemView));
				itemView = rowView.findViewById(R.id.group_second);
				rowHolder.itemHolders.add(createItemHolder(itemView));

				rowHolder.rowView = rowView;
				viewHolder = rowHolder;
			} else if (viewType == typeM3) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_m_m3, parent, false);

				rowHolder = new RowHolder(rowView);

				itemView = rowView.findViewById(R.id.group_first);
				rowHolder.itemHolders.add(createItemHolder(itemView));
				itemView = rowView.findViewById(R.id.group_second);
				rowHolder.itemHolders.add(createItemHolder(itemView));
				itemView = rowView.findViewById(R.id.group_third);
				rowHolder.itemHolders.add(createItemHolder(itemView));

				rowHolder.rowView = rowView;
				viewHolder = rowHolder;
			} else if (viewType == typeFooter) {
				rowView = getActivity().getLayoutInflater().inflate(R.layout.item_recom_footer, parent, false);
				FooterHolder footerHolder = new FooterHolder(rowView);
				footerHolder.shareButton = (TextView) rowView.findViewById(R.id.share);
				footerHolder.noticeButton = (TextView) rowView.findViewById(R.id.notice);
				footerHolder.partnerButton = (TextView) rowView.findViewById(R.id.partner);
				footerHolder.likeButton = (TextView) rowView.findViewById(R.id.like);

				viewHolder = footerHolder;
			}

			return viewHolder;
		}

		/**
		 * The container itself gets the item listener, and its id is one of the group ids
		 * ItemClickListener switches on.
		 */
		private RecomItemHolder createItemHolder(View itemView) {
			RecomItemHolder itemHolder = new RecomItemHolder();
			itemHolder.container = (LinearLayout) itemView;
			itemHolder.cover = (ImageView) itemView.findViewById(R.id.item_logo);
			itemHolder.title = (TextView) itemView.findViewById(R.id.item_name);

			itemHolder.container.setOnClickListener(itemClickListener);
			return itemHolder;
		}

		@Override
		public int getItemViewType(int position) {
			Object object = items.get(position);
			if (object instanceof GroupHeader) {
				return typeGroupBar;
			} else if (object instanceof RecomFooter) {
				return typeFooter;
			}

			RecomRow recomRow = (RecomRow) object;
			int recomRowType = 0;
			if (recomRow.type == -1) {
				recomRowType = typePictures;
			} else if (recomRow.type == -2) {
				recomRowType = typeCategoryRow;
			} else if (recomRow.type == -5) {
				recomRowType = typeLine;
			} else if (recomRow.type == 1) {
				recomRowType = typeL1R2;
			} else if (recomRow.type == 2) {
				recomRowType = typeB1;
			} else if (recomRow.type == 3) {
				recomRowType = typeL2R1;
			} else if (recomRow.type == -4) {
				recomRowType = typeC2;
			} else if (recomRow.type == -3) {
				recomRowType = typeM3;
			}
			return recomRowType;
		}
	}

	/**
	 * Dispatches on the clicked view's id and reads the object bound to its tag during binding.
	 */
	class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			Object tag = view.getTag();
			switch (id) {
			case R.id.group_first:
			case R.id.group_second:
			case R.id.group_third:
			case R.id.group_fourth:
				RecomItem recomItem = (RecomItem) tag;
				// Navigation to the item is followed by a click statistic that uses kind 1 and
				// carries the section title in groupName.
				Navigator.open(getActivity(), recomItem.type, recomItem.id, Codes.SOURCE_RECOM, "", recomItem.title, recomItem.extra);
				ClickStat clickStat = new ClickStat(1, recomItem.groupName, recomItem.type, recomItem.id);
				clickStat.report();
				break;
			case R.id.group_bar_more:
				GroupHeader groupHeader = (GroupHeader) tag;
				Navigator.open(getActivity(), groupHeader.groupType, groupHeader.link, Codes.SOURCE_RECOM_GROUP, "", groupHeader.title, 0);
				break;
			}
		}
	}

	/**
	 * Holds the footer that was bound to the buttons that share this listener.
	 */
	private class FooterClickListener implements View.OnClickListener {
		private RecomFooter data;

		public FooterClickListener(RecomFooter data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.share:
				// The share dialog is created once and reused, with only its data replaced on each
				// click.
				if (shareDialog == null) {
					shareDialog = new ShareDialog(getActivity(), Codes.CONFIG_SHARE_MANGA, Codes.SOURCE_RECOM, "");
				}
				shareDialog.setShareData(data.share.type, data.share.id, data.share.url, data.share.imageUrl);
				shareDialog.show();
				break;
			case R.id.notice:
				int type = data.notice.type;
				String url = data.notice.id;
				String title = data.notice.title;
				Navigator.open(getActivity(), type, url, 0, "", title, 0);
				break;
			case R.id.partner:
				Navigator.open(getActivity(), data.partner.type, data.partner.id, 0, "", data.partner.title, 0);
				break;
			case R.id.like:
				// Opens the store page for this app only when some activity can handle the market
				// URI.
				Uri uri = Uri.parse("market://details?id=" + AppInfo.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (BukaUtils.hasResolver(getActivity(), intent)) {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				break;
			}
		}
	}

	class FooterHolder extends RecyclerView.ViewHolder {
		public TextView shareButton;
		public TextView noticeButton;
		public TextView partnerButton;
		public TextView likeButton;

		public FooterHolder(View itemView) {
			super(itemView);
		}
	}

	private class PictureClickListener implements RecommendHeaderGallery.OnPictureClickListener {
		@Override
		public void onPictureClick(int index, String imageUrl) {
			// The index comes from the gallery, whose pictures were built from selectedPictures in
			// the same order.
			RecomItem recomItem = selectedPictures.get(index);
			Navigator.open(getActivity(), recomItem.type, recomItem.id, Codes.SOURCE_RECOM, "", "", 0);
			// Kind 2 statistic with no group name, unlike item clicks.
			ClickStat clickStat = new ClickStat(2, null, recomItem.type, recomItem.id);
			clickStat.report();
		}
	}

	// keeps the pull-to-refresh layout from taking over while the picture row is swiped
	private class ScrollTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				refreshLayout.setEnabled(false);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				refreshLayout.setEnabled(true);
				break;
			}
			return false;
		}
	}

	private class PictureRowHolder extends RecyclerView.ViewHolder {
		public RecommendHeaderGallery pictureView;

		public PictureRowHolder(View itemView) {
			super(itemView);
		}
	}

	private class LineHolder extends RecyclerView.ViewHolder {
		public LineHolder(View itemView) {
			super(itemView);
		}
	}
}
