/*
 * Lists the chapter sections for web mode as an ExpandableListView of section headers, each
 * followed by rows of four chapter buttons. setData supplies the section list, and
 * WebChapterAdapter lays out each section's chapters four per row. A button tap passes the group,
 * row and column to the listener, and getChapterItem turns those three back into the chapter.
 * setup must be called first because it creates and attaches the adapter; before that, setData
 * only stores the data and expandAllGroups does nothing.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elvetro.manga.logic.MangaDetail2;

import java.util.ArrayList;

/** 网页模式下的卷话列表
 *
 */
public class ViewDetailGridWeb extends ExpandableListView {
	public interface WebListener {
	}

	private WebListener listener;

	/**
	 * Caches the views of a section header so that recycled headers skip the findViewById lookups.
	 */
	private class WebGroupHolder {
		TextView titleView;// 卷信息标题，如：[单行本]第1卷《?》1~9话
		TextView countView;// 卷信息中的更新到或更新完毕
		ProgressBar progressBar;
	}

	//用于特殊的HTML模式
	private class WebChapterAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A section whose chapter list is null is treated as having no chapters.
			if (chapterGroups == null || chapterGroups.get(groupPosition).chapters == null) {
				return null;
			} else {
				ArrayList<MangaDetail2.ChapterInfo> chapterList = chapterGroups.get(groupPosition).chapters;
				return chapterList.get(childPosition);
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			// Returns null when the group or child position falls outside the current data.
			if (chapterGroups == null || groupPosition >= chapterGroups.size() || childPosition >= chapterGroups.get(groupPosition).chapters.size()) {
				return null;
			} else {
				ViewChapterRow row;
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_chapter_row, null);
					row = (ViewChapterRow) convertView.findViewById(R.id.item_view_chapter_row);
					convertView.setTag(row);
					row.bindViews();
				} else {
					row = (ViewChapterRow) convertView.getTag();
				}
				ArrayList<MangaDetail2.ChapterInfo> chapterList = chapterGroups.get(groupPosition).chapters;
				// Row r shows chapters 4r to 4r+3. Slots past the end of the list are hidden.
				for (int i = 0, size = chapterList.size(); i < 4; i++) {
					int index = childPosition * 4 + i;
					if (index < size) {
						MangaDetail2.ChapterInfo chapterItem = chapterList.get(index);
						row.buttons[i].setVisibility(View.VISIBLE);
						row.buttons[i].setBackgroundResource(2131231009);
						// Falls back to the chapter id when the name is null or empty.
						if (chapterItem.name != null && !chapterItem.name.equals("")) {
							row.buttons[i].setText(chapterItem.name);
						} else {
							row.buttons[i].setText(String.valueOf(chapterItem.chapterId));
						}
						// The column is captured so the click can report group, row and column.
						// getChapterItem then computes rowPosition*4+columnPosition; for example,
						// row 2, column 1 gives chapter 9.
						final int colIndex = i;
						row.buttons[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								((ActivityDetailWeb) listener).onChapterClick(view, groupPosition, childPosition, colIndex);
							}
						});

					} else {
						// Hidden slots keep the four-column layout in the last row.
						row.buttons[i].setVisibility(View.INVISIBLE);
					}
				}
				return convertView;
			}
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (chapterGroups == null || chapterGroups.get(groupPosition).chapters == null) {
				return 0;
			} else {
				int n = chapterGroups.get(groupPosition).chapters.size();
				// Rounds up, so 5 chapters need 2 rows.
				return n / 4 + (n % 4 == 0 ? 0 : 1);
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (chapterGroups == null) {
				return null;
			} else {
				return chapterGroups.get(groupPosition);
			}
		}

		@Override
		public int getGroupCount() {
			if (chapterGroups == null) {
				return 0;
			} else {
				return chapterGroups.size();
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (chapterGroups == null || groupPosition >= chapterGroups.size()) {
				return null;
			} else {
				ActivityDetailWeb.DetailSection section = chapterGroups.get(groupPosition);
				WebGroupHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_view_detail_volname, null);
					holder = new WebGroupHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.item_view_detail_volname_tv);
					holder.countView = (TextView) convertView.findViewById(R.id.item_view_detail_volcount_tv);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_view_detail_pb);
					convertView.setTag(holder);
				} else {
					holder = (WebGroupHolder) convertView.getTag();
				}
				holder.titleView.setText(section.title);
				holder.countView.setText(section.subtitle);
				// Web section headers never show the progress bar.
				holder.progressBar.setVisibility(View.GONE);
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
	 * Stays null until setData is called.
	 */
	private ArrayList<ActivityDetailWeb.DetailSection> chapterGroups;//网页版本的章节分组列表

	private WebChapterAdapter adapter;

	public ViewDetailGridWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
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

	/**
	 * 获取指定位置上的卷话.
	 * @param groupPosition - 卷索引下标，从0计
	 * @param rowPosition - 在卷内的章节行下标，从0计，一行4个
	 * @param columnPosition - 在卷内的章节列下标
	 */
	public Object getChapterItem(int groupPosition, int rowPosition, int columnPosition) {
		// Returns null when there is no data or the section has no chapter list.
		if (chapterGroups != null && chapterGroups.get(groupPosition).chapters != null) {
			ArrayList<MangaDetail2.ChapterInfo> chapterList = chapterGroups.get(groupPosition).chapters;
			return chapterList.get(rowPosition * 4 + columnPosition);
		}
		return null;
	}


	public void setup() {
		adapter = new WebChapterAdapter();
		setAdapter(adapter);
		// Consumes group taps, so sections cannot be collapsed by tapping their headers.
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	public void setData(ArrayList<ActivityDetailWeb.DetailSection> chapterGroups) {
		this.chapterGroups = chapterGroups;
		// Before setup no adapter exists; the data is only stored and is read once setup attaches
		// the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setIViewDetailGridWeb(WebListener listener) {
		this.listener = listener;
	}

}
