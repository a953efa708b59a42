/*
 * Shows a book's volumes as the groups of an ExpandableListView whose child rows each hold up to
 * four chapter buttons, and keeps the download-mode selection state beside them. setDataSource
 * supplies the BookInfo list that the inner adapter reads. The adapter maps row r of a volume to
 * chapters 4r to 4r+3 and restyles each button through styleChapterButton, using the shared fields
 * downloadMode, selectedChapters, lastChapter, accentColor and padding. A tap either toggles the
 * chapter's selection and adjusts the running size total, or passes the chapter id to the
 * listener. setup must run first because it attaches the adapter and reads the download quality;
 * after that, each setter changes state and then asks the adapter to redraw.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.support2.ScreenUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityAnimatedManga;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BookInfo;
import cn.elvetro.manga.logic.BookItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ViewDetailGrid extends ExpandableListView {

	public interface GridListener {
	}

	private GridListener listener;

	/**
	 * Caches the three views of a volume header so that a recycled header skips the findViewById
	 * lookups.
	 */
	private class ChapterGroupHolder {
		TextView titleView;// 卷信息标题，如：[单行本]第1卷《?》1~9话
		TextView countView;// 卷信息中的更新到或更新完毕
		ProgressBar progressBar;
	}

	/**
	 * Reads the outer chapters field on every call. Groups are volumes and children are rows of
	 * four chapters, so child positions are row indexes, not chapter indexes.
	 */
	private class ChapterAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// chapters becomes null after release().
			if (chapters == null) {
				return null;
			} else {
				ArrayList<BookItem> chapterList = chapters.get(groupPosition).chapterList;
				return chapterList.get(childPosition);
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
			// Returns null when a position falls outside the current data.
			if (chapters == null || groupPosition >= chapters.size() || childPosition >= chapters.get(groupPosition).chapterList.size()) {
				return null;
			} else {
				ViewChapterRow row;

				// A new row is inflated, bound and tagged once. A recycled row is taken back from
				// its tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_chapter_row, null);
					row = (ViewChapterRow) convertView.findViewById(R.id.item_view_chapter_row);
					row.bindViews();
					convertView.setTag(row);
				} else {
					row = (ViewChapterRow) convertView.getTag();
				}

				// 卷话列表
				ArrayList<BookItem> chapterList = chapters.get(groupPosition).chapterList;

				// Each row fills four slots. For example, childPosition 2 covers chapters 8 to 11.
				// With 10 chapters, that row shows chapters 8 and 9 and hides slots 2 and 3.
				for (int i = 0; i < 4; i++) {
					int index = childPosition * 4 + i;

					BookItem chapterItem = null;
					if (index >= 0 && index < chapterList.size()) {
						chapterItem = chapterList.get(index);
					}

					if (chapterItem != null) {
						row.buttons[i].setVisibility(View.VISIBLE);
						row.buttons[i].setText(chapterItem.author);
						row.buttons[i].setTag(chapterItem.mangaId);

						row.icons[i].setVisibility(chapterItem.isVipOnly() ? View.VISIBLE : View.INVISIBLE);

						// Restyling happens on every bind because a recycled button still carries
						// the previous chapter's selection look.
						styleChapterButton(ViewDetailGrid.this, chapterItem.mangaId, row.buttons[i], chapterItem.isVipOnly());
						// These values are captured when the row is bound. A later tap adds or
						// subtracts the size computed for the quality that was in effect at bind
						// time.
						final int id = chapterItem.mangaId;
						final boolean locked = chapterItem.isVipOnly();
						final int sampleFlag = BukaUtils.chooseSampleFlag(getContext(), downQuality, chapterItem.price);
						final int chapterSize = chapterItem.priceType.getSize(sampleFlag);
						row.buttons[i].setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// In download mode the tap toggles membership in selectedChapters,
								// changes selTotalSize by the same chapterSize, and restyles only
								// the tapped button. Otherwise the listener, cast to
								// ActivityAnimatedManga, receives the chapter id.
								if (downloadMode) {
									if (selectedChapters.get(id) != null) {
										selectedChapters.remove(id);
										selTotalSize = selTotalSize - chapterSize;
									} else {
										selectedChapters.put(id, true);
										selTotalSize = selTotalSize + chapterSize;
									}
									styleChapterButton(ViewDetailGrid.this, id, (Button) view, locked);
								} else {
									if (listener != null) {
										((ActivityAnimatedManga) listener).onChapterClicked(id);
									}
								}
							}

						});

					} else {
						// Empty slots hide both the button and its lock icon, which keeps the
						// four-column layout.
						row.buttons[i].setVisibility(View.INVISIBLE);
						row.icons[i].setVisibility(View.INVISIBLE);
					}

				}
				return convertView;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (chapters == null) {
				return 0;
			} else {
				int n = chapters.get(groupPosition).chapterList.size();
				// Rounds up, so 9 chapters need 3 rows and 8 chapters need 2.
				return n / 4 + (n % 4 == 0 ? 0 : 1);
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (chapters == null) {
				return null;
			} else {
				return chapters.get(groupPosition);
			}
		}

		@Override
		public int getGroupCount() {
			if (chapters == null) {
				return 0;
			} else {
				return chapters.size();
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (chapters == null || groupPosition >= chapters.size()) {
				return null;
			} else {
				ChapterGroupHolder holder;

				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_detail_volname, null);

					holder = new ChapterGroupHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.item_view_detail_volname_tv);
					holder.countView = (TextView) convertView.findViewById(R.id.item_view_detail_volcount_tv);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_view_detail_pb);

					convertView.setTag(holder);
				} else {
					holder = (ChapterGroupHolder) convertView.getTag();
				}

				holder.titleView.setText(chapters.get(groupPosition).title);
				// isSelected is set for every volume by setChapLoadState. It swaps the count text
				// for the updating string and shows the progress bar. Otherwise the volume's
				// author field is shown.
				if (chapters.get(groupPosition).isSelected) {
					holder.countView.setText(getContext().getString(R.string.activity_detail_volume_updating));
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.countView.setText(chapters.get(groupPosition).author);
					holder.progressBar.setVisibility(View.GONE);
				}
				return convertView;
			}
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Becomes null after release(), which is why every adapter method checks for null.
	 */
	private ArrayList<BookInfo> chapters = new ArrayList<>();// 卷话信息列表

	private ChapterAdapter adapter = new ChapterAdapter();
	private boolean downloadMode = false;
	/**
	 * Keys are chapter ids (mangaId). Only the presence of a key matters; the Boolean value is
	 * never read.
	 */
	private HashMap<Integer, Boolean> selectedChapters = new HashMap<>();// 选定的卷话列表,仅下载模式有效
	private int downloadCount;

	/**
	 * Running sum of the selected chapters' sizes at the current download quality. It is kept up
	 * to date by taps, selectAll, clearSelection and setDownloadQuality.
	 */
	private int selTotalSize = 0;
	/**
	 * Chapter id that is highlighted outside download mode. It is set through setLastChapter.
	 */
	private int lastChapter = -1;
	private int padding = 0;
	private int downQuality = 1;
	/**
	 * While this is 0, the stock selected drawable is used instead of a generated one.
	 */
	private int accentColor;// 主题色
	private HashMap<Integer, Integer> chapterStates = new HashMap<>();// 卷话的下载状态

	public ViewDetailGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Drawable getSelectedChapterBackground() {
		// Builds a StateListDrawable with 15dp corners. The pressed state uses the accent color at
		// alpha 192 of 255. The pressed state must be added before the empty state set, because
		// the first matching entry wins and the empty set matches every state.
		if (accentColor == 0) {
			return getResources().getDrawable(R.drawable.bg_buka_button_selected);
		} else {
			Drawable drawable;
			int corner = ScreenUtil.dpToPx(15, getContext());

			GradientDrawable normalLayout = new GradientDrawable();
			normalLayout.setCornerRadius(corner);
			normalLayout.setColor(accentColor);

			int alphaColor = Color.argb(192, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor));
			GradientDrawable pressedLayout = new GradientDrawable();
			pressedLayout.setCornerRadius(corner);
			pressedLayout.setColor(alphaColor);

			StateListDrawable stateDrawable = new StateListDrawable();

			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedLayout);
			stateDrawable.addState(new int[] {}, normalLayout);

			drawable = stateDrawable;

			return drawable;
		}
	}

	/**
	 * 设置卷话按钮的颜色.
	 */
	static void styleChapterButton(final ViewDetailGrid grid, int chapterId, Button button, boolean locked) {

		// Resets the button to its defaults first, because a recycled button may still be disabled
		// or highlighted.
		button.setEnabled(true);
		button.setBackgroundResource(R.drawable.bg_buka_button);
		button.setTextColor(grid.getResources().getColor(R.color.buka_button_text_common));

		GridListener browser = grid.listener;

		// In download mode, a locked chapter is disabled and drawn with the disabled background,
		// and a selected chapter gets the accent background. Outside download mode, only the
		// chapter whose id equals lastChapter is highlighted.
		if (grid.downloadMode) {
			if (locked) {
				button.setEnabled(false);
				button.setBackgroundResource(R.drawable.bg_item_activity_youpin_disabled);
				button.setTextColor(grid.getResources().getColor(R.color.buka_button_text_common));
			} else {
				if (grid.selectedChapters.get(chapterId) != null) {
					button.setBackgroundDrawable(grid.getSelectedChapterBackground());
					button.setTextColor(grid.getResources().getColor(R.color.buka_button_text_selected));
				}
			}
		} else {
			if (grid.lastChapter == chapterId) {
				button.setBackgroundDrawable(grid.getSelectedChapterBackground());
				button.setTextColor(grid.getResources().getColor(R.color.buka_button_text_selected));
			}
		}
		// padding is 4dp once setup has run, and 0 before that.
		button.setPadding(grid.padding, 0, grid.padding, 0);
	}

	public void setup() {
		downQuality = AppPrefs.getInstance().getDownloadQuality(getContext());

		setAdapter(adapter);
		// Returning true consumes group taps, so volumes cannot be collapsed by tapping their
		// headers.
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		padding = ScreenUtil.dpToPx(4, getContext());
		getResources().getDimension(2131165267);
	}

	public int getDownQuality() {
		return downQuality;
	}

	public int getSelChapterNum() {
		return selectedChapters.size();
	}

	public int getSelTotalSize() {
		return selTotalSize;
	}

	/**
	 * 展开全部的组，使得用户看到所有的卷话
	 */
	public void expandAllGroups() {
		if (adapter != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				expandGroup(i);
			}
		}
	}

	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setAccentColor(@ColorInt int color) {
		accentColor = color;
		refreshAdapter();
	}

	/**
	 * Applies the same flag to every volume, so all headers switch between the updating and normal
	 * state together.
	 */
	public void setChapLoadState(boolean selected) {
		if (chapters != null) {
			for (Iterator<BookInfo> iterator = chapters.iterator(); iterator.hasNext();) {
				BookInfo bookInfo = iterator.next();
				bookInfo.isSelected = selected;
			}
		}
		refreshAdapter();
	}

	/**
	 * 设置显示的卷话列表
	 */
	public void setDataSource(ArrayList<BookInfo> books) {
		// Keeps the caller's list itself, so later edits to it show on the next refresh.
		chapters = books;
		refreshAdapter();
	}

	/**
	 * 设置是否为下载模式
	 */
	public void setDownloadMode(boolean dMode) {
		downloadMode = dMode;
		// Leaving download mode drops all selections and resets the total. Entering it recounts
		// every chapter into downloadCount.
		if (!downloadMode) {
			selectedChapters.clear();
			selTotalSize = 0;
			refreshAdapter();
		} else {
			if (chapters != null) {
				downloadCount = 0;
				for (BookInfo bookInfo : chapters) {
					for (BookItem bookItem : bookInfo.chapterList) {
						downloadCount++;
					}
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
		}
	}

	public void setDownloadQuality(int quality) {
		// Returns early when the quality is unchanged. Otherwise it recomputes the total of the
		// current selection at the new quality, stores the preference and redraws.
		if (downQuality == quality) {
			return;
		}
		downQuality = quality;
		selTotalSize = getSelSizeByQuality(quality);
		AppPrefs.getInstance().setDownloadQuality(getContext(), quality);
		refreshAdapter();
	}

	public void setIViewDetailGrid(GridListener listener) {
		this.listener = listener;
	}

	public void setLastChapter(int chapterId) {
		lastChapter = chapterId;
	}

	public void selectAll() {
		// Starts from an empty selection, so repeated calls never count a chapter twice.
		selectedChapters.clear();
		selTotalSize = 0;
		if (chapters != null) {
			for (BookInfo bookInfo : chapters) {
				for (BookItem bookItem : bookInfo.chapterList) {
					// VIP-only chapters cannot be picked, as in a tap.
					if (!bookItem.isVipOnly()) {
						selectedChapters.put(bookItem.mangaId, true);
						selTotalSize += bookItem.priceType.getSize(BukaUtils.chooseSampleFlag(getContext(), downQuality, bookItem.price));
					}
				}
			}
		}
		refreshAdapter();
	}

	public void clearSelection() {
		selectedChapters.clear();
		selTotalSize = 0;
		refreshAdapter();
	}

	public boolean isChapterSelected(int chapterId) {
		return selectedChapters.get(chapterId) != null;
	}

	/**
	 * 选定卷话在给定画质下的总大小
	 */
	public int getSelSizeByQuality(int quality) {
		// Sums only the chapters in the current data. A selected id with no matching chapter adds
		// nothing.
		int size = 0;
		if (chapters != null) {
			for (BookInfo bookInfo : chapters) {
				for (BookItem bookItem : bookInfo.chapterList) {
					if (selectedChapters.get(bookItem.mangaId) != null) {
						size += bookItem.priceType.getSize(BukaUtils.chooseSampleFlag(getContext(), quality, bookItem.price));
					}
				}
			}
		}
		return size;
	}

	/**
	 * 全部卷话，按卷的顺序
	 */
	public ArrayList<BookItem> getChapters() {
		ArrayList<BookItem> list = new ArrayList<>();
		if (chapters != null) {
			for (BookInfo bookInfo : chapters) {
				list.addAll(bookInfo.chapterList);
			}
		}
		return list;
	}

	/**
	 * Linear search over every chapter. Returns an empty string when no chapter has the id.
	 */
	public String getChapterName(int chapterId) {
		for (BookItem bookItem : getChapters()) {
			if (bookItem.mangaId == chapterId) {
				return bookItem.title;
			}
		}
		return "";
	}

	/**
	 * The download state the service last told for the chapter; 0 when it told none.
	 */
	public int getChapterState(int chapterId) {
		Integer state = chapterStates.get(chapterId);
		return state == null ? 0 : state;
	}

	public void updateChapterState(int chapterId, int state, int downloaded, int total) {
		// Records the state so that getChapterState can report it, then redraws.
		chapterStates.put(chapterId, state);
		refreshAdapter();
	}

	/**
	 * Scrolls to the row holding the chapter at this index of getChapters().
	 */
	public void scrollToChapter(int index) {
		if (chapters == null) {
			return;
		}
		// Subtracts each volume's size until the index falls inside a volume. For example, with
		// volumes of 10 and 6 chapters, index 13 becomes volume 1, local index 3, row 0. An index
		// past the end selects nothing.
		for (int group = 0; group < chapters.size(); group++) {
			int n = chapters.get(group).chapterList.size();
			if (index < n) {
				setSelectedChild(group, index / 4, true);
				return;
			}
			index -= n;
		}
	}

	public void release() {
		// With chapters null, the adapter reports no groups, so the refresh empties the list.
		listener = null;
		chapters = null;
		selectedChapters.clear();
		chapterStates.clear();
		refreshAdapter();
	}



}
