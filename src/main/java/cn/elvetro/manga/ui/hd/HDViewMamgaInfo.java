/*
 * Shows a manga's details (title, author, popularity, rating, cover) above an expandable list of
 * chapter groups, where each child row packs several chapter buttons side by side. The list data
 * is the ChapterGroup list handed to setDataSource; the adapter reads that shared list together
 * with mColumnCount, which onMeasure recomputes from the available width and which triggers a
 * rebind when it changes. Button clicks go to the callback, which the code casts to
 * HDActivityMangaDetail to toggle a selection in select mode or to open a chapter. initViews must
 * run after the layout's children exist and before the list is used. The cover is fetched through
 * a PictureLoader and arrives in onBitmapLoaded.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.ui.R;
import app.support2.ScreenUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class HDViewMamgaInfo extends RelativeLayout implements ViewBukaViewPager.Page, PictureLoader.BitmapListener {

	/**
	 * Declares no methods; every call into the callback goes through a cast to
	 * HDActivityMangaDetail.
	 */
	public interface InfoCallback {
	}

	/**
	 * Cached in the group row's tag so that recycled header views skip findViewById.
	 */
	private class GroupViewHolder {
		TextView titleView;
		TextView countView;
		ProgressBar progressBar;
	}

	/**
	 * Maps each group to ceil(n / mColumnCount) child rows, and child row r shows items
	 * r*mColumnCount up to r*mColumnCount + mColumnCount - 1.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (mChapters == null)
				return null;

			return mChapters.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Positions past the current data, for example after the list shrank, produce no view.
			if (mChapters == null || groupPosition >= mChapters.size()
					|| childPosition >= mChapters.get(groupPosition).items.size())
				return null;

			// each row holds one button per column; the button list is kept in the row's tag
			ArrayList<Button> childViews = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.view_mangainfo_chaprow, parent, false);

				// Capacity 5 matches the largest column count onMeasure allows.
				childViews = new ArrayList<Button>(5);
				ViewGroup v = (ViewGroup) convertView;
				for (int i = 0; i < mColumnCount; ++i) {
					View childView = LayoutInflater.from(getContext())
							.inflate(R.layout.view_mangainfo_chapbtn, v, false);
					childViews.add((Button) childView);
					v.addView(childView);
				}
				convertView.setTag(childViews);
			} else {
				ViewGroup v = (ViewGroup) convertView;
				childViews = (ArrayList<Button>) convertView.getTag();
				int size = childViews.size();
				// A recycled row may have been built for another column count: missing buttons are
				// inflated, and surplus ones are hidden with GONE rather than removed, so the list
				// never has fewer than mColumnCount buttons. Example: a row built with 5 buttons
				// and now bound with 3 hides buttons 3 and 4.
				if (size < mColumnCount) {
					for (int i = size; i < mColumnCount; ++i) {
						View childView = LayoutInflater.from(getContext())
								.inflate(R.layout.view_mangainfo_chapbtn, v,
										false);
						childViews.add((Button) childView);
						v.addView(childView);
					}
				} else if (mColumnCount < size) {
					for (int i = mColumnCount; i < size; ++i) {
						Button view = childViews.get(i);
						view.setVisibility(View.GONE);
					}
				}
			}

			ArrayList<HDActivityMangaDetail.ChapterItem> chapters = mChapters.get(
					groupPosition).items;
			for (int i = 0; i < mColumnCount; ++i) {
				// Example: with 4 columns, childPosition 2 covers idx 8..11; if the group holds 10
				// items, slots 10 and 11 become INVISIBLE, which keeps their width so the last row
				// stays aligned with the rows above.
				int idx = i + childPosition * mColumnCount;
				HDActivityMangaDetail.ChapterItem chapter = (idx < 0 || idx >= chapters
						.size()) ? null : chapters.get(idx);

				Button child = childViews.get(i);
				if (chapter != null) {
					child.setVisibility(View.VISIBLE);
					child.setText(chapter.title);
					// The id kept in the tag is read back in ChildClickListener.onClick through
					// toString and Integer.valueOf.
					child.setTag(chapter.chapterId);
					updateButton(chapter.chapterId, child);
					child.setOnClickListener(mChildClickListener);
				} else {
					child.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (mChapters == null)
				return 0;
			else {
				int n = mChapters.get(groupPosition).items.size();
				// Ceiling division, e.g. 10 items in 4 columns gives 2 + 1 = 3 rows.
				return (n / mColumnCount + (n % mColumnCount != 0 ? 1 : 0));
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (mChapters == null)
				return null;
			else
				return mChapters.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			if (mChapters == null)
				return 0;
			else
				return mChapters.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (mChapters == null || groupPosition >= mChapters.size())
				return null;

			GroupViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.view_mangainfo_chaptitle, parent, false);
				holder = new GroupViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_mangainfo_chaptitle);
				holder.countView = (TextView) convertView
						.findViewById(R.id.tv_mangainfo_chapcount);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.pb_mangainfo_loading);
				convertView.setTag(holder);
			} else
				holder = (GroupViewHolder) convertView.getTag();

			holder.titleView.setText(mChapters.get(groupPosition).title);
			// The loading flag, set by setChapLoadState, replaces the group's tip with loading
			// text and a spinner.
			if (mChapters.get(groupPosition).loading) {
				holder.countView.setText(getContext().getString(
						R.string.item_read_loading));
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.countView.setText(mChapters.get(groupPosition).tip);
				holder.progressBar.setVisibility(View.GONE);
			}
			return convertView;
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
	 * One instance is shared by every chapter button; the chapter id comes from the clicked
	 * button's tag.
	 */
	class ChildClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			if (mCallback == null)
				return;

			int chapId = Integer.valueOf(view.getTag().toString());
			// In select mode the selection is toggled and only this button is redrawn; otherwise
			// the click opens the chapter.
			if (mSelectMode) {
				boolean sel = !((HDActivityMangaDetail) mCallback).isChapterSelected(chapId);
				((HDActivityMangaDetail) mCallback).setChapterSelected(chapId, sel);

				updateButton(chapId, (Button) view);
			} else {
				if (mCallback != null)
					((HDActivityMangaDetail) mCallback).onChapterClicked(chapId);
			}
		}

	}

	private TextView mTitleView;
	private TextView mAuthorView;
	private TextView mPopularView;
	private ImageView mCoverView;
	private RatingBar mRatingBar;
	private ExpandableListView mListView;
	private ColorStateList mTextColor;
	private ColorStateList mSelectedTextColor;

	private ArrayList<HDActivityMangaDetail.ChapterGroup> mChapters = new ArrayList<HDActivityMangaDetail.ChapterGroup>();
	private ExpandAdapter mAdapter = new ExpandAdapter();
	private ChildClickListener mChildClickListener = new ChildClickListener();

	private PictureLoader mCoverLoader;
	private InfoCallback mCallback;
	private String mCoverUrl;

	private int mLastChapter = -1;
	private boolean mSelectMode = false;
	private int mColumnCount;
	private int mReservedWidth;

	public HDViewMamgaInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs on every event because the framework resets the disallow flag when a new gesture
		// starts; while selecting, parent views such as a pager are kept from taking the gesture.
		requestDisallowInterceptTouchEvent(mSelectMode);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Together with the group click listener that consumes clicks, groups stay open once expanded.
	 */
	public void expandAll() {
		if (mAdapter != null && mListView != null) {
			for (int i = 0; i < mAdapter.getGroupCount(); ++i) {
				mListView.expandGroup(i);
			}
		}
	}

	/**
	 * If either color fails to parse its field stays null and updateButton leaves the button's
	 * current text color. mColumnCount starts from a resource value and is replaced on the first
	 * onMeasure.
	 */
	public void initViews(View headerView) {
		try {
			XmlResourceParser colorXml = getResources().getXml(
					R.color.hd_textcolor_selected);
			mSelectedTextColor = ColorStateList.createFromXml(
					getResources(), colorXml);

			colorXml = getResources().getXml(
					R.color.hd_textcolor_normal);
			mTextColor = ColorStateList.createFromXml(
					getResources(), colorXml);
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}

		mColumnCount = getResources().getInteger(
				R.integer.mangainfo_chap_columncount);
		// This 200dp is subtracted from the measured width before the width is split into chapter
		// columns.
		mReservedWidth = ScreenUtil.dpToPx(200.0f, getContext());

		mTitleView = (TextView) findViewById(R.id.tv_mangainfo_name);
		mAuthorView = (TextView) findViewById(R.id.tv_mangainfo_author);
		mPopularView = (TextView) findViewById(R.id.tv_mangainfo_popular);
		mCoverView = (ImageView) findViewById(R.id.iv_mangainfo_cover);
		mRatingBar = (RatingBar) findViewById(R.id.rb_mangainfo_rate);

		mListView = (ExpandableListView) findViewById(R.id.lv_mangainfo_chap);
		if (headerView != null)
			mListView.addHeaderView(headerView);
		// Replaces the adapter created with the field, so mAdapter and the list's adapter are the
		// same object.
		mAdapter = new ExpandAdapter();
		mListView.setAdapter(mAdapter);
		// groups always stay expanded
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so a group can never be collapsed by tapping
				// its header.
				return true;
			}
		});
	}

	public void refreshList() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	public void invalidateList() {
		if (mAdapter != null)
			mAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Buttons are recycled, so each call first resets the enabled flag, background and text color
	 * before applying state. The chapter state comes from the callback, or 0 without one. In
	 * select mode any non-zero state disables the button and a selected chapter with state 0 gets
	 * the selected look. Otherwise state 3 gets the autobuy look, and the last chapter check comes
	 * after it so that look wins.
	 */
	public void updateButton(int chapId, Button button) {
		button.setEnabled(true);
		button.setBackgroundResource(R.drawable.hd_mangachapter_background_normal);
		if (mTextColor != null)
			button.setTextColor(mTextColor);

		int state = mCallback != null ? ((HDActivityMangaDetail) mCallback).getChapterState(chapId) : 0;
		if (mSelectMode) {
			if (state != 0)
				button.setEnabled(false);
			else {
				if (((HDActivityMangaDetail) mCallback).isChapterSelected(chapId)) {
					button.setBackgroundResource(
							R.drawable.hd_mangachapter_background_selected);
					button.setTextColor(getResources().getColor(
							R.color.hd_textcolor_diable));
				}
			}
		} else {
			if (state == 3) {
				button.setBackgroundResource(
						R.drawable.hd_mangachapter_background_autobuy);
				button.setTextColor(getResources().getColor(
						R.color.hd_textcolor_autobuy));
			}
			if (mLastChapter == chapId) {
				button.setBackgroundResource(
						R.drawable.hd_mangachapter_background_pressed);
				if (mSelectedTextColor != null)
					button.setTextColor(mSelectedTextColor);
			}
		}
	}

	/**
	 * With isHtml the title is placed into the mangadetail_name format string and rendered as
	 * HTML; a null or empty title leaves the current text.
	 */
	public void showTitle(String title, boolean isHtml) {
		if (title != null && title.length() > 0 && mTitleView != null)
			if (isHtml)
				mTitleView.setText(Html.fromHtml(String.format(getContext()
						.getString(R.string.mangadetail_name), title)));
			else
				mTitleView.setText(title);
	}

	/**
	 * mChapters is the same list given to setDataSource, so clearing it also empties the caller's
	 * list. Afterwards the null checks in refreshList, invalidateList and expandAll turn them into
	 * no-ops.
	 */
	public void recycle() {
		mListView = null;
		mChapters.clear();
		mAdapter = null;
		mCallback = null;
		mChildClickListener = null;
		if (mCoverLoader != null)
			mCoverLoader.clearTasks();
		mCoverLoader = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// fit as many chapter columns as the free width allows, between 3 and 5
		int width = MeasureSpec.getSize(widthMeasureSpec) - mReservedWidth
				- mListView.getListPaddingLeft()
				- mListView.getListPaddingRight();
		int columnCount = mColumnCount;
		// Example: a width of 800px, 200dp reserved at density 2 (400px) and no padding leaves
		// 400px, and 400 / 184 = 2, which is raised to the minimum of 3. The list is rebound only
		// when the count actually changes.
		mColumnCount = width / ScreenUtil.dpToPx(92.0f, getContext());
		if (mColumnCount < 3)
			mColumnCount = 3;
		else if (mColumnCount > 5)
			mColumnCount = 5;

		if (columnCount != mColumnCount)
			refreshList();
	}

	@Override
	public void onBitmapLoaded(int id, Bitmap bmp) {
		// The id is not checked because only one request, id 0, is ever queued.
		if (bmp != null && mCoverView != null)
			mCoverView.setImageBitmap(bmp);
	}

	@Override
	public void release() {
	}

	@Override
	public void onPageSelected(boolean bSelected) {
	}

	@Override
	public void onPageShow() {
	}

	/**
	 * A click listener is added only for a non-empty author, and it passes the captured author
	 * name to the callback.
	 */
	public void setAuthor(final String author) {
		if (author != null && mAuthorView != null) {
			mAuthorView.setText(Html.fromHtml(getContext().getString(
					R.string.mangadetail_author, author)));
			if (!author.equals(""))
				mAuthorView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mCallback != null)
							((HDActivityMangaDetail) mCallback).openAuthorManga(author);
					}
				});
		}
	}

	/**
	 * Every group is flagged before the refresh, so each header shows or hides its spinner
	 * together.
	 */
	public void setChapLoadState(boolean loading) {
		if (mChapters != null)
			for (HDActivityMangaDetail.ChapterGroup group : mChapters)
				group.loading = loading;
		refreshList();
	}

	/**
	 * A repeated URL is ignored. A new URL first drops queued tasks with clearTasks and then
	 * enqueues under id 0; this view is registered as the loader's BitmapListener.
	 */
	public void setCover(final String url) {
		if (url != null && url.length() > 0 && !url.equals(mCoverUrl)) {
			mCoverUrl = url;
			if (mCoverLoader == null) {
				mCoverLoader = new PictureLoader();
				mCoverLoader.configure(1, this);
			} else
				mCoverLoader.clearTasks();
			mCoverLoader.enqueue(0, url);
		}
	}

	/**
	 * The list is stored as a reference, not copied; after changing it, call refreshList so the
	 * adapter rebinds.
	 */
	public void setDataSource(ArrayList<HDActivityMangaDetail.ChapterGroup> chapters) {
		mChapters = chapters;
	}

	public void setIHDViewMamgaInfo(InfoCallback callback) {
		mCallback = callback;
	}

	/**
	 * Starts at -1; a button whose chapter id matches this value gets the pressed background when
	 * it is bound.
	 */
	public void setLastChapter(int chapter) {
		mLastChapter = chapter;
	}

	public void setPopular(String popularTxt) {
		if (popularTxt != null && mPopularView != null) {
			mPopularView.setText(Html.fromHtml(getContext().getString(
					R.string.mangadetail_popular, popularTxt)));
		}
	}

	/**
	 * The rate is read on a 0 to 100 scale over 5 stars, e.g. 70 / 20 = 3.5 stars; a negative rate
	 * leaves the bar unchanged.
	 */
	public void setRate(int rate) {
		if (rate >= 0 && mRatingBar != null) {
			mRatingBar.setNumStars(5);
			mRatingBar.setRating(rate / 20.0f);
			mRatingBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only stores the flag; buttons pick it up on their next bind, so callers should refresh the
	 * list afterwards.
	 */
	public void setSelMode(boolean selMode) {
		mSelectMode = selMode;
	}

	@Override
	public View getView() {
		return this;
	}
}
