/*
 * Shows a manga's chapters as a vertical list of group titles and fixed-width rows of chapter
 * buttons, with optional header and footer views, a fold button that hides everything after the
 * first group's first three rows, and a download mode for picking several chapters at once.
 * setChapters flattens the chapter groups into displayItems (group objects, row lists and marker
 * objects), which ChapterGridAdapter maps to view types 0 to 4. Folding, unfolding and
 * expandChapters splice foldedItems into that list. Selection lives in selectedIds plus a running
 * selectedTotalSize, and changes are reported to the detail activity by casting the listener. init
 * must run before data arrives, because it installs the layout manager and adapter. Touch handling
 * stretches the header's background image when pulling down at the top and animates it back on
 * release.
 */
package cn.elvetro.manga.md.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support2.ScreenUtil;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BookInfo;
import cn.elvetro.manga.logic.BookItem;
import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.ui.ViewChapterRow;

import com.handmark.pulltorefresh.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The grid look comes from packing spanCount chapters into each row item of a vertical linear
 * list, not from a grid layout manager.
 */
public class ViewMangaChapterGrid extends RecyclerView {
	private int accentColor;
	/**
	 * Kept so setDownloadMode can look up visible rows by position and measure them when it
	 * scrolls.
	 */
	private SmoothLinearLayoutManager layoutManager;
	private IViewDetailGrid detailListener;
	private View headerView;
	private View footerView;
	/**
	 * Created with the view, but only attached to the RecyclerView in init.
	 */
	ChapterGridAdapter adapter = new ChapterGridAdapter();

	/**
	 * Zero picks one label and icon for the sort toggle on the titled group, and any other value
	 * picks the second; clicking the toggle sends the flipped value to the activity.
	 */
	private int sortOrder;
	/**
	 * Owned copy of the groups last given to setChapters; it is cleared and refilled there, so the
	 * caller's list is never kept.
	 */
	private ArrayList<BookInfo> chapterGroups = new ArrayList<>();
	private int unlockFreeChapterId;
	private boolean allChaptersMode;
	private boolean downloadMode = false;

	private ArrayList<Object> displayItems; // 最终显示的列表，包括折叠项
	private ArrayList<Object> topItems; // 初始显示列表
	private ArrayList<Object> foldedItems; // 折叠的列表
	/**
	 * True once the folded items are in displayItems; setChapters also forces it to true whenever
	 * no fold button is added.
	 */
	private boolean listExpanded = false;

	// 下载
	private HashMap<Integer, Boolean> selectedIds = new HashMap<>();
	/**
	 * Running sum of the file sizes of the selected chapters at the current downloadQuality; the
	 * click handler adds or subtracts one chapter's size, while updateSelectionSize and
	 * selectAllUnlocked rebuild it.
	 */
	private int selectedTotalSize = 0;
	/**
	 * Id of the chapter highlighted outside download mode; -1 matches no chapter.
	 */
	private int lastChapter = -1;
	private int downloadQuality = 1;
	private int itemPadding = 0;
	/**
	 * Height of a group title view, read after its first layout and used in setDownloadMode's
	 * scroll estimate; it stays 0 until a title has been laid out.
	 */
	private int itemHeight = 0;
	/**
	 * Number of chapters whose state is 0, counted when download mode is switched on and reported
	 * as the total in each selection callback.
	 */
	private int downloadableCount;
	private int touchSlop;
	/**
	 * -1 marks "no touch yet"; onTouchEvent seeds it from the first event it sees.
	 */
	private float lastTouchY = -1f;
	/**
	 * Chapters per row, set by setChapters to 3 or 4; the row views and the row packing both read
	 * it.
	 */
	private int spanCount = 4;

	public ViewMangaChapterGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayItems = new ArrayList<>();
		topItems = new ArrayList<>();
		foldedItems = new ArrayList<>();
	}

	/**
	 * 判断是否需要显示折叠按钮 有多个分卷，或单个分卷章节超过12个时都需要折叠
	 */
	private boolean needsFoldButton() {
		// Example: two groups always give a button; one group of 13 chapters gives one, and one
		// group of exactly 12 does not.
		return chapterGroups != null && !chapterGroups.isEmpty() && (chapterGroups.size() > 1 || (chapterGroups.get(0).chapterList != null && chapterGroups.get(0).chapterList.size() > 12));
	}

	/**
	 * Buttons are recycled between rows, so enabled state, background and text colour are reset
	 * first, and only then overridden for the chapter's current state.
	 */
	static void styleChapterButton(ViewMangaChapterGrid grid, int mangaId, Button button, boolean isVip) {
		button.setEnabled(true);
		button.setBackgroundResource(2131230881);
		button.setTextColor(grid.getResources().getColor(R.color.text_title));

		// A state of 0 is used when no listener is set.
		int mangaState = 0;
		if (grid.detailListener != null) {
			mangaState = ((ActivityMangaDetail) grid.detailListener).getChapterState(mangaId);
		}

		// In download mode, a chapter with a nonzero state or a VIP-only chapter is shown disabled
		// so it cannot be picked, and an id found in selectedIds gets the selected background.
		if (grid.downloadMode) {
			if (mangaState != 0 || isVip) {
				button.setEnabled(false);
				button.setBackgroundResource(2131230880);
				button.setTextColor(grid.getResources().getColor(R.color.text_title));
			} else {
				Object tag = grid.selectedIds.get(mangaId);
				if (tag != null) {
					button.setBackgroundDrawable(grid.getSelectedChapterBackground());
					button.setTextColor(grid.getResources().getColor(2131099936));
				}
			}
		} else {
			// Outside download mode, the last chapter takes priority over state 3.
			if (grid.lastChapter == mangaId) {
				button.setBackgroundDrawable(grid.getSelectedChapterBackground());
				button.setTextColor(grid.getResources().getColor(2131099936));
			} else if (mangaState == 3) {
				button.setBackgroundResource(2131230879);
				button.setTextColor(grid.getResources().getColor(2131099824));
			}
		}
		// Setting a background resource can replace the view's padding with the drawable's own, so
		// the horizontal padding is applied again at the end.
		button.setPadding(grid.itemPadding, 0, grid.itemPadding, 0);
	}

	/**
	 * An accent colour of 0 falls back to a drawable resource; any other colour builds a rounded
	 * 4dp shape. A new drawable is built on each call, so buttons never share one instance.
	 */
	private Drawable getSelectedChapterBackground() {
		if (accentColor == 0) {
			return getResources().getDrawable(2131230882);
		} else {
			int radius = ScreenUtil.dpToPx(4, getContext());
			GradientDrawable normalDrawable = new GradientDrawable();
			normalDrawable.setColor(accentColor);
			normalDrawable.setCornerRadius(radius);
			// The pressed state is the accent at alpha 192 of 255, e.g. accent 0xFF3366CC gives
			// pressed 0xC03366CC.
			int alpha = 192;
			int newColor = Color.argb(alpha, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor));
			GradientDrawable pressedDrawable = new GradientDrawable();
			pressedDrawable.setColor(newColor);
			pressedDrawable.setCornerRadius(radius);
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
			// The empty state set has to be added after the pressed one, because StateListDrawable
			// uses the first entry that matches and an empty set matches every state.
			stateListDrawable.addState(new int[] {}, normalDrawable);
			return stateListDrawable;
		}
	}

	/**
	 * Only takes effect at the next setChapters, which is where the footer marker is added to
	 * displayItems.
	 */
	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	/**
	 * A null header is ignored, so once set the header cannot be removed through this method.
	 */
	public void setHeaderView(View headerView) {
		if (headerView != null) {
			this.headerView = headerView;
		}
	}

	/**
	 * Resets both the id set and the size sum, then redraws every row so the selected backgrounds
	 * disappear, and reports zero counts to the activity.
	 */
	public void clearSelection() {
		this.selectedIds.clear();
		selectedTotalSize = 0;
		notifyDataChanged();
		((ActivityMangaDetail) this.detailListener).onDownloadCountChanged(0, 0, 0, false);
	}

	/**
	 * Works out what the current selection would weigh at the given quality without touching
	 * selectedTotalSize; the sample flag for each chapter depends on that quality and on the
	 * chapter's price.
	 */
	public int getSelectedSize(int currentDownloadQuality) {
		int totalSize = 0;
		for (int i = 0; i < this.chapterGroups.size(); i++) {
			for (BookItem chapterItem : this.chapterGroups.get(i).chapterList) {
				Object tag = selectedIds.get(chapterItem.mangaId);
				if (tag != null) {
					int flag = BukaUtils.chooseSampleFlag(getContext(), currentDownloadQuality, chapterItem.price);
					totalSize += chapterItem.priceType.getSize(flag);
				}
			}
		}
		return totalSize;
	}

	/**
	 * Must run once before setChapters or setDownloadMode: it reads the stored quality, the item
	 * padding and the header offset, and attaches the layout manager and adapter that the other
	 * methods rely on.
	 */
	public void init() {
		downloadQuality = AppPrefs.getInstance().getDownloadQuality(getContext());
		itemPadding = ScreenUtil.dpToPx(4, getContext());
		headerHeight = getResources().getDimensionPixelSize(2131165489);
		// On KitKat and later, a further 25dp is added to the header height used as the scroll
		// target.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			headerHeight += ScreenUtil.dpToPx(25, getContext());
		}
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		layoutManager = new SmoothLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		setLayoutManager(layoutManager);
		setAdapter(adapter);
	}

	public boolean isSelected(int mangaId) {
		Object tag = selectedIds.get(mangaId);
		return tag != null;
	}

	/**
	 * Rebinds every item; small changes such as a highlight or a colour also go through this full
	 * refresh.
	 */
	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the padding added by setDownloadMode and makes the header and footer children
	 * visible. When a fold button applies, the folded items are removed and a new fold marker goes
	 * just before the last item.
	 */
	public void resetLoadState() {
		setPadding(0, 0, 0, 0);
		ChapterGridAdapter.setChildrenVisibility(adapter, VISIBLE);
		if (needsFoldButton()) {
			displayItems.removeAll(foldedItems);
			// Example: with a footer present, header, title, three rows and footer are six items,
			// and the marker lands at index 5, just above the footer.
			displayItems.add(displayItems.size() - 1, new MarkerItem(0));
			listExpanded = false;
		}
		notifyDataChanged();
	}

	/**
	 * Rebuilds the selection total at the stored downloadQuality and reports it. It does nothing
	 * while the selection is empty or no listener is set, so a cleared selection is not reported
	 * from here.
	 */
	public void updateSelectionSize() {
		if (chapterGroups != null && selectedIds != null && detailListener != null && selectedIds.size() > 0) {
			selectedTotalSize = 0;
			for (int i = 0; i < chapterGroups.size(); i++) {
				for (BookItem chapterItem : chapterGroups.get(i).chapterList) {
					Object tag = selectedIds.get(chapterItem.mangaId);
					if (tag != null) {
						int flag = BukaUtils.chooseSampleFlag(getContext(), downloadQuality, chapterItem.price);
						selectedTotalSize += chapterItem.priceType.getSize(flag);
					}
				}
			}
			((ActivityMangaDetail) detailListener).updateDownloadCount(selectedIds.size(), selectedTotalSize);
		}
	}

	/**
	 * Starts from an empty selection, then adds every chapter with state 0 that is not VIP-only,
	 * summing sizes as it goes. The count of selected chapters is passed to the activity as both
	 * the selected count and the total.
	 */
	public void selectAllUnlocked() {
		if (chapterGroups != null && detailListener != null) {
			clearSelection();
			for (int i = 0; i < chapterGroups.size(); i++) {
				for (BookItem chapterItem : chapterGroups.get(i).chapterList) {
					int chapterState = ((ActivityMangaDetail) detailListener).getChapterState(chapterItem.mangaId);
					if (chapterState != 0 || chapterItem.isVipOnly()) {
						continue;
					}
					selectedIds.put(chapterItem.mangaId, true);
					int flag = BukaUtils.chooseSampleFlag(getContext(), downloadQuality, chapterItem.price);
					selectedTotalSize += chapterItem.priceType.getSize(flag);
				}
			}
			notifyDataChanged();
			((ActivityMangaDetail) detailListener).onDownloadCountChanged(selectedIds.size(), selectedIds.size(), selectedTotalSize, true);
		}
	}

	/**
	 * Rebuilds the three item lists from scratch, so it must be called again after the header,
	 * footer or column count changes. Chapters are packed row by row: rowCount is (n - 1) /
	 * spanCount + 1, so 10 chapters with 4 columns give rows of 4, 4 and 2.
	 */
	public void setChapters(List<BookInfo> chapterGroups, boolean allChaptersMode, int unlockFreeChapterId, int sortOrder, boolean useThreeColumns) {
		this.unlockFreeChapterId = unlockFreeChapterId;
		this.sortOrder = sortOrder;
		this.spanCount = useThreeColumns ? 3 : 4;
		this.allChaptersMode = allChaptersMode;

		this.chapterGroups.clear();
		this.chapterGroups.addAll(chapterGroups);

		displayItems.clear();
		topItems.clear();
		foldedItems.clear();

		if (this.chapterGroups != null && this.chapterGroups.size() > 0) {
			for (int i = 0; i < this.chapterGroups.size(); i++) {
				BookInfo group = this.chapterGroups.get(i);
				// The first group's title always goes on the top list, and every later group's
				// title goes on the folded list.
				if (i == 0) {
					topItems.add(group);
				} else {
					foldedItems.add(group);
				}
				if (group.chapterList != null && group.chapterList.size() > 0) {
					int rowCount = (group.chapterList.size() - 1) / this.spanCount + 1;
					for (int j = 0; j < rowCount; j++) {
						ArrayList<BookItem> row = new ArrayList<>();
						for (int col = 0; col < this.spanCount; col++) {
							int chapterIndex = j * this.spanCount + col;
							if (chapterIndex < group.chapterList.size())
								row.add(group.chapterList.get(chapterIndex));
						}
						// Only the first three rows of the first group stay visible; every other
						// row, including all rows of later groups, is folded.
						if (i == 0 && j < 3) {
							topItems.add(row);
						} else {
							foldedItems.add(row);
						}
					}
				}
			}
		}
		// When the list was already unfolded, or in download mode, nothing is hidden, so the
		// folded items are merged into the visible list here.
		if (listExpanded || downloadMode) {
			topItems.addAll(foldedItems);
		}

		// The fold marker sits after the visible chapters, and the footer marker is added after
		// it, so the marker is second to last whenever a footer exists. The toggle and
		// expandChapters rely on that order.
		if (needsFoldButton() && !downloadMode) {
			topItems.add(new MarkerItem(0)); // 折叠按钮
		} else {
			listExpanded = true;
		}
		displayItems.addAll(topItems);

		// The header marker goes at index 0, so with a header the first group title is at adapter
		// position 1, which setDownloadMode looks up.
		if (headerView != null) {
			displayItems.add(0, new MarkerItem(1));
		}
		if (footerView != null) {
			displayItems.add(new MarkerItem(2));
		}

		notifyDataChanged();
	}

	/**
	 * Each chapter's read flag is overwritten, not merged: a chapter whose id is not in chapterIds
	 * becomes unread, and an empty list clears all of them. The scan costs chapters times ids.
	 */
	public void markChapters(List<Integer> chapterIds, boolean allChaptersMode) {
		this.allChaptersMode = allChaptersMode;
		for (int i = 0; i < chapterGroups.size(); i++) {
			for (BookItem chapterItem : chapterGroups.get(i).chapterList) {
				boolean isRead = false;
				for (int id : chapterIds) {
					if (id == chapterItem.mangaId) {
						isRead = true;
						break;
					}
				}
				chapterItem.isRead = isRead;
			}
		}
		notifyDataChanged();
	}

	public int getDownQuality() {
		return downloadQuality;
	}

	public int getSelChapterNum() {
		return selectedIds.size();
	}

	public int getSelTotalSize() {
		return selectedTotalSize;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (detailListener != null && h != oldh) {
			((ActivityMangaDetail) detailListener).getClass();
		}
	}

	int headerHeight = 0;

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The first event may not be ACTION_DOWN, so the sentinel is replaced to keep the first
		// MOVE from measuring against -1.
		if (lastTouchY == -1) {
			lastTouchY = e.getY();
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = (int) e.getY();
			float diffY = lastTouchY - moveY;
			// lastTouchY moves only once the finger has passed the touch slop, so small jitters
			// build up until they cross it.
			if (Math.abs(diffY) > touchSlop) {
				lastTouchY = moveY;
				// The background stretches only when the list cannot scroll further up, i.e. it is
				// already at the top. Pulling down gives a negative diffY, and half of it is added
				// as height: moving 40px down adds 20px.
				if (headerView != null && !canScrollVertically(-1)) {
					DetailHeaderView header = (DetailHeaderView) headerView;
					int delta = (int) (diffY / 2);
					// 下拉时背景最多拉伸到默认高度的1.5倍
					int maxHeight = (int) ((int) (ScreenUtil.getDisplayWidth(header.getContext()) / 1.29F) * 1.5F);
					ImageView blurBack = header.blurBackSdv;
					if (blurBack != null) {
						int height = blurBack.getLayoutParams().height;
						if (delta < 0 && height < maxHeight) {
							header.blurBackSdv.getLayoutParams().height = header.blurBackSdv.getHeight() - delta;
							header.blurBackSdv.requestLayout();
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Resets the sentinel so the next gesture starts from its own first event.
			lastTouchY = -1f;
			if (headerView != null) {
				DetailHeaderView header = (DetailHeaderView) headerView;
				ImageView blurBack = header.blurBackSdv;
				if (blurBack != null) {
					ViewGroup.LayoutParams params = blurBack.getLayoutParams();
					// The same width-based default as the cap above; only a stretched background
					// is animated back, over 200ms.
					int defaultHeight = (int) (ScreenUtil.getDisplayWidth(header.getContext()) / 1.29F);
					int height = params.height;
					if (height > defaultHeight) {
						// 松手后动画恢复到默认高度
						ValueAnimator animator = ObjectAnimator.ofInt(height, defaultHeight).setDuration(200L);
						animator.addUpdateListener(new HeaderHeightUpdateListener(header, params));
						animator.start();
					}
				}
			}
			break;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Zero selects the drawable-resource background for selected chapters; a full rebind applies
	 * the new colour to the visible buttons.
	 */
	public void setAccentColor(@ColorInt int color) {
		this.accentColor = color;
		notifyDataChanged();
	}

	/**
	 * Sets the flag on every group; the title binding reads it to show the progress bar and a
	 * status text instead of the sort toggle.
	 */
	public void setChapLoadState(boolean isLoading) {
		if (chapterGroups != null) {
			for (BookInfo group : chapterGroups) {
				group.isSelected = isLoading;
			}
		}
		notifyDataChanged();
	}

	/**
	 * Leaving the mode clears the selection and returns early, without removing the padding or
	 * refolding the list. Entering it counts state-0 chapters, unfolds everything and adds a
	 * bottom padding of a full screen height, so the first group title can be scrolled to just
	 * below the header even when the list is short.
	 */
	public void setDownloadMode(boolean mode) {
		downloadMode = mode;
		if (!mode) {
			clearSelection();
			return;
		}
		if (chapterGroups == null) {
			return;
		}
		downloadableCount = 0;
		for (BookInfo group : chapterGroups) {
			for (BookItem chapterItem : group.chapterList) {
				int chapterState = ((ActivityMangaDetail) detailListener).getChapterState(chapterItem.mangaId);
				if (chapterState == 0) {
					downloadableCount++;
				}
			}
		}
		// 下载模式下展开全部章节
		adapter.expandChapters();
		setPadding(0, 0, 0, ScreenUtil.heightPixels);

		boolean needsScroll = false;
		// Position 1 is the first group title when a header is present. If it is on screen, its
		// top is scrolled to headerHeight; otherwise the offset is estimated from the first
		// visible item's height, its position and its place on screen.
		View titleBar = layoutManager.findViewByPosition(1);
		if (titleBar == null) {
			int firstVisible = layoutManager.findFirstVisibleItemPosition();
			if (firstVisible != -1) {
				View firstView = layoutManager.findViewByPosition(firstVisible);
				if (firstView != null) {
					int[] loc = new int[2];
					firstView.getLocationOnScreen(loc);
					if (firstVisible == 0) {
						smoothScrollBy(0, headerHeight - firstView.getBottom());
					} else {
						smoothScrollBy(0, -(firstView.getHeight() * (firstVisible - 2) - loc[1] + headerHeight + itemHeight));
					}
					needsScroll = true;
				}
			}
		} else {
			smoothScrollBy(0, titleBar.getTop() - headerHeight);
			needsScroll = true;
		}
		// The follow-up runnable waits 300ms if a smooth scroll was started, so it runs after that
		// scroll, and runs at once otherwise.
		postDelayed(new ChapterGridScrollRunnable(this), needsScroll ? 300 : 0);
	}

	/**
	 * Stores the new quality and persists it through AppPrefs. The selection total is not
	 * recomputed here; updateSelectionSize does that with the new value.
	 */
	public void setDownloadQuality(int quality) {
		if (downloadQuality == quality) {
			return;
		}
		downloadQuality = quality;
		AppPrefs.getInstance().setDownloadQuality(getContext(), quality);
	}

	public void setIViewDetailGrid(IViewDetailGrid detailGrid) {
		this.detailListener = detailGrid;
	}

	/**
	 * The highlight applies only outside download mode; styleChapterButton checks this value on
	 * every bind.
	 */
	public void setLastChapter(int lastChapter) {
		this.lastChapter = lastChapter;
		notifyDataChanged();
	}

	public void setUnlockFreeCId(int chapterId) {
		this.unlockFreeChapterId = chapterId;
	}

	/**
	 * Maps each displayItems entry to a view type: group object 0, chapter row list 1, and fold,
	 * header and footer markers 2, 3 and 4. Anything else gives -1.
	 */
	class ChapterGridAdapter extends Adapter {
		@Override
		public int getItemCount() {
			return displayItems.size();
		}

		@Override
		public int getItemViewType(int position) {
			Object item = displayItems.get(position);
			if (item instanceof BookInfo) {
				return 0;
			} else if (item instanceof ArrayList) {
				return 1;
			} else if (item instanceof MarkerItem) {
				MarkerItem marker = (MarkerItem) item;
				if (marker.type == 0) {
					return 2;
				} else if (marker.type == 1) {
					return 3;
				} else if (marker.type == 2) {
					return 4;
				}
			}
			return -1;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final int viewType = holder.getItemViewType();
			if (viewType == 0) {
				ChapterTitleHolder titleHolder = (ChapterTitleHolder) holder;
				BookInfo group = (BookInfo) displayItems.get(position);
				titleHolder.titleText.setText(group.title);
				// While a group is loading, its status text shows the loading message and a
				// progress bar, and no sort click listener is attached.
				if (group.isSelected) {
					titleHolder.statusText.setText(getContext().getString(2131689792));
					titleHolder.progressBar.setVisibility(VISIBLE);
				} else {
					titleHolder.statusText.setText("");
					titleHolder.progressBar.setVisibility(GONE);
					// Only the group whose title equals this string gets the visible sort toggle;
					// on every other group the status text is hidden.
					if (group.title.equals(getContext().getString(2131690295))) {
						titleHolder.statusText.setVisibility(VISIBLE);
						titleHolder.statusText.setText(sortOrder == 0 ? getContext().getString(2131690591) : getContext().getString(2131690600));
						int drawableRes = sortOrder == 0 ? 2131231350 : 2131231335;
						titleHolder.statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
					} else {
						titleHolder.statusText.setVisibility(GONE);
						titleHolder.statusText.setText("");
					}
					titleHolder.statusText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int newOrder = (sortOrder == 0) ? 1 : 0;
							((ActivityMangaDetail) detailListener).setChapterOrder(newOrder);
						}
					});
				}

			} else if (viewType == 1) {
				ChapterRowHolder rowHolder = (ChapterRowHolder) holder;
				ArrayList<BookItem> chapters = (ArrayList<BookItem>) displayItems.get(position);
				// Columns past the end of a short last row are made INVISIBLE rather than GONE, so
				// the buttons that remain keep their column widths.
				for (int col = 0; col < spanCount; col++) {
					BookItem chapterItem = (col >= 0 && col < chapters.size()) ? chapters.get(col) : null;
					if (chapterItem != null) {
						rowHolder.rowView.buttons[col].setVisibility(VISIBLE);
						rowHolder.rowView.buttons[col].setText(chapterItem.author);
						rowHolder.rowView.buttons[col].setTag(chapterItem.mangaId);
						if (chapterItem.isVipOnly()) {
							rowHolder.rowView.icons[col].setVisibility(VISIBLE);
							// A VIP icon comes from one of two image sets: the first is used when
							// not in all-chapters mode, the chapter is unread and it is not the
							// unlock-free chapter; the second otherwise. Within each set,
							// isFinished and then downloadCount == 1 pick the image.
							if (!allChaptersMode && !chapterItem.isRead && unlockFreeChapterId != chapterItem.mangaId) {
								if (chapterItem.isFinished) {
									rowHolder.rowView.icons[col].setImageResource(2131231217);
								} else if (chapterItem.downloadCount == 1) {
									rowHolder.rowView.icons[col].setImageResource(2131231403);
								} else {
									rowHolder.rowView.icons[col].setImageResource(2131231086);
								}
							} else {
								if (chapterItem.isFinished) {
									rowHolder.rowView.icons[col].setImageResource(2131231218);
								} else if (chapterItem.downloadCount == 1) {
									rowHolder.rowView.icons[col].setImageResource(2131231404);
								} else {
									rowHolder.rowView.icons[col].setImageResource(2131231087);
								}
							}
						} else {
							rowHolder.rowView.icons[col].setVisibility(INVISIBLE);
						}

						// Final copies are taken because the click listener outlives this bind
						// call.
						ViewMangaChapterGrid.styleChapterButton(ViewMangaChapterGrid.this, chapterItem.mangaId, rowHolder.rowView.buttons[col], chapterItem.isVipOnly());
						final int mangaId = chapterItem.mangaId;
						final boolean isVipLocked = chapterItem.isVipOnly();
						// The file size is computed from the current quality when the chapter is
						// clicked, so it matches the total for that quality.
						final BookItem clickedChapter = chapterItem;
						rowHolder.rowView.buttons[col].setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (downloadMode) {
									int sizeFlag = BukaUtils.chooseSampleFlag(getContext(), downloadQuality, clickedChapter.price);
									int chapterFileSize = clickedChapter.priceType.getSize(sizeFlag);
									// A click toggles the id and changes the total by this
									// chapter's size, then restyles just this button instead of
									// rebinding the whole list.
									if (selectedIds.get(mangaId) != null) {
										selectedIds.remove(mangaId);
										selectedTotalSize -= chapterFileSize;
									} else {
										selectedIds.put(mangaId, Boolean.TRUE);
										selectedTotalSize += chapterFileSize;
									}
									ViewMangaChapterGrid.styleChapterButton(ViewMangaChapterGrid.this, mangaId, (Button) view, isVipLocked);
									if (detailListener != null) {
										((ActivityMangaDetail) detailListener).onDownloadCountChanged(selectedIds.size(), downloadableCount, selectedTotalSize, false);
									}
								} else {
									if (detailListener != null) {
										((ActivityMangaDetail) detailListener).onChapterClick(mangaId);
									}
								}
							}
						});
						continue;
					}
					rowHolder.rowView.buttons[col].setVisibility(INVISIBLE);
					rowHolder.rowView.icons[col].setVisibility(INVISIBLE);
				}
			} else if (viewType == 2) {
				final ShowMoreHolder moreHolder = (ShowMoreHolder) holder;
				// The label follows listExpanded, so a recycled fold row shows the right text.
				moreHolder.toggleLabel.setText(listExpanded ? 2131690491 : 2131690492);
				moreHolder.toggleButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listExpanded = !listExpanded;
						if (listExpanded) {
							moreHolder.toggleLabel.setText(2131690491);
							// With a footer present, size - 2 is the fold marker's index, so
							// folded items go in just above it. Example: header, title, three
							// rows, marker and footer give 7 items, and insertion starts at index
							// 5.
							int insertIndex = displayItems.size() - 2;
							displayItems.addAll(insertIndex, foldedItems);
							adapter.notifyDataSetChanged();
						} else {
							moreHolder.toggleLabel.setText(2131690492);
							// removeAll drops every folded entry by equality, leaving the top
							// items, the marker and the header and footer in place.
							displayItems.removeAll(foldedItems);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				View titleView = LayoutInflater.from(getContext()).inflate(2131493166, parent, false);
				ChapterTitleHolder holder = new ChapterTitleHolder(titleView);
				holder.titleText = titleView.findViewById(R.id.titleTextView);
				holder.statusText = titleView.findViewById(R.id.downText);
				holder.progressBar = titleView.findViewById(R.id.progressBar);

				// The height is read in a posted runnable, after the first title view has been
				// laid out; later title views skip this once itemHeight is set.
				if (itemHeight == 0) {
					titleView.post(new Runnable() {
						@Override
						public void run() {
							itemHeight = titleView.getHeight();
						}
					});
				}
				return holder;

			} else if (viewType == 1) {
				View rowView = LayoutInflater.from(getContext()).inflate(2131493221, parent, false);
				ChapterRowHolder holder = new ChapterRowHolder(rowView);
				holder.rowView = rowView.findViewById(R.id.rowView);
				// The row view is told whether four columns are in use.
				holder.rowView.bindViewsHideLast(spanCount == 4);
				return holder;

			} else if (viewType == 2) {
				View moreView = LayoutInflater.from(getContext()).inflate(2131493167, parent, false);
				ShowMoreHolder holder = new ShowMoreHolder(moreView);
				holder.toggleButton = moreView.findViewById(R.id.button);
				holder.toggleLabel = moreView.findViewById(R.id.textView);
				return holder;

			} else if (viewType == 3) {
				// The header and footer types wrap the single view instance handed to the grid, so
				// each is shown at one position only.
				if (headerView != null) {
					return new HeaderFooterHolder(headerView);
				}
			} else if (viewType == 4) {
				if (footerView != null) {
					return new HeaderFooterHolder(footerView);
				}
			}
			return null;
		}

		/**
		 * Changes the children of the header and footer, not the container views, so each
		 * container keeps its own visibility and size.
		 */
		static void setChildrenVisibility(ChapterGridAdapter adapter, int visibility) {
			if (adapter.getGrid().headerView != null) {
				ViewGroup vg = (ViewGroup) adapter.getGrid().headerView;
				for (int i = 0; i < vg.getChildCount(); i++) {
					vg.getChildAt(i).setVisibility(visibility);
				}
			}
			if (adapter.getGrid().footerView != null) {
				ViewGroup vg = (ViewGroup) adapter.getGrid().footerView;
				for (int i = 0; i < vg.getChildCount(); i++) {
					vg.getChildAt(i).setVisibility(visibility);
				}
			}
		}

		/**
		 * Used when entering download mode. When a fold button applies, the entry at size - 2 is
		 * taken to be the fold marker and removed, and folded items are inserted at that spot;
		 * without a fold button they go just before the last item. Nothing is inserted if the list
		 * is already unfolded.
		 */
		void expandChapters() {
			if (getGrid().displayItems.isEmpty()) {
				return;
			}
			int insertPos;
			if (getGrid().needsFoldButton()) {
				// 移除折叠按钮
				insertPos = getGrid().displayItems.size() - 2;
				getGrid().displayItems.remove(insertPos);
			} else {
				insertPos = getGrid().displayItems.size() - 1;
			}
			if (!getGrid().listExpanded) {
				getGrid().displayItems.addAll(insertPos, getGrid().foldedItems);
			}
			adapter.notifyDataSetChanged();
		}

		private ViewMangaChapterGrid getGrid() {
			return ViewMangaChapterGrid.this;
		}
	}

	private class HeaderFooterHolder extends RecyclerView.ViewHolder {
		public HeaderFooterHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * The row's ViewChapterRow is set by onCreateViewHolder, not in this constructor.
	 */
	private class ChapterRowHolder extends RecyclerView.ViewHolder {
		public ViewChapterRow rowView;
		public ChapterRowHolder(View itemView) {
			super(itemView);
		}
	}

	private class ShowMoreHolder extends RecyclerView.ViewHolder {
		public View toggleButton;
		public TextView toggleLabel;
		public ShowMoreHolder(View itemView) {
			super(itemView);
		}
	}

	private class ChapterTitleHolder extends RecyclerView.ViewHolder {
		public TextView titleText;
		public TextView statusText;
		public ProgressBar progressBar;
		public ChapterTitleHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Callers cast this listener to ActivityMangaDetail, so any other implementation fails at
	 * those casts.
	 */
	public interface IViewDetailGrid {
	}

	private class MarkerItem {
		// 0=折叠按钮, 1=Header, 2=Footer
		public int type;

		public MarkerItem(int type) {
			this.type = type;
		}
	}
}
