/*
 * Network list of one manga's chapters from a standby site, fetched in a single request for the
 * mid and siteId set beforehand. initListView must run before a response is parsed, because
 * parseResponse always notifies the adapter. parseResponse appends the chapters, records
 * chapterCount, hasMore and title, and tells the listener that loading finished. ChapterAdapter
 * reads rows through getItemCount and getChapter.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.ChapterPage;
import cn.elvetro.manga.logic.DataLoader;
import cn.elvetro.manga.logic.StatusResult;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewStandbySiteChapterList extends ViewNetListBase {
	private ChapterAdapter adapter;
	private ListStateListener listener;
	private int mid = 0;
	private int siteId = 0;
	/**
	 * -1 means no chapter has been read; setLastReadCid keeps only positive ids.
	 */
	int lastReadCid = -1;
	/**
	 * ChapterInfo2 rows appended by parseResponse and cleared only by reset.
	 */
	ArrayList chapters = new ArrayList();
	public int chapterCount = 0;
	public String title = "";
	public boolean hasMore = true;

	public ViewStandbySiteChapterList(Context context) {
		super(context);
	}

	public ViewStandbySiteChapterList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewStandbySiteChapterList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void release() {
		super.release();

		adapter = null;
		listener = null;
	}

	/**
	 * The baseAdapter argument is ignored in favour of a new ChapterAdapter. The padding is
	 * cleared after the base class has set up the list view.
	 */
	@Override
	public void initListView(BaseAdapter baseAdapter) {
		adapter = new ChapterAdapter(this);
		super.initListView(adapter);

		getListView().setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onRequestStart(Object result) {
		if (listener != null)
			listener.onLoadStart();
	}

	@Override
	protected StatusResult parseResponse(Object g) {
		StatusResult b = null;
		if (g != null) {
			ChapterPage result = (ChapterPage) g;
			chapterCount = result.chapterCount;
			hasMore = result.hasMore;
			title = result.title;
			b = new StatusResult();
			b.code = result.code;
			// Paging is always reported as finished, whatever result.hasMore says, since requestPage
			// ignores the page.
			b.success = false;

			// An empty result with code 0 reports onEmpty. An empty result with a non-zero code
			// adds no rows and raises no callback.
			if (result.chapters == null || result.chapters.length <= 0) {
				if (result.code == 0) {
					if (listener != null) {
						listener.onEmpty();
					}
				}
			} else {
				ChapterInfo2[] chapters = result.chapters;
				for (ChapterInfo2 item : chapters) {
					this.chapters.add(item);
				}
			}
				adapter.notifyDataSetChanged();
		}
		// onLoadSuccess is called even when g is null, in which case this method returns null.
		if (listener != null) {
			listener.onLoadSuccess();
		}

		return b;
	}

	/**
	 * The page number is ignored, and each request uses a new DataLoader.
	 */
	@Override
	protected Object requestPage(int page) {
		DataLoader dataLoader = new DataLoader();
		return dataLoader.getStandbySiteChapters(mid, siteId);
	}

	@Override
	public void reset() {
		if (chapters != null) {
			chapters.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.reset();
	}

	/**
	 * Returns null for a position outside 0..size-1.
	 */
	public ChapterInfo2 getChapter(int position) {
		if (chapters == null || position < 0 || position >= chapters.size())
			return null;
		return (ChapterInfo2) chapters.get(position);
	}

	public void refresh() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Linear scan that returns the first chapter with this cid, or null.
	 */
	public ChapterInfo2 findChapter(int cid) {
		if (chapters == null) {
			return null;
		}
		ChapterInfo2 chapter = null;
		for (Iterator it = chapters.iterator(); it.hasNext();) {
			ChapterInfo2 c = (ChapterInfo2) it.next();
			if (c.cid == cid) {
				chapter = c;
				break;
			}
		}

		return chapter;
	}

	public int getItemCount() {
		if (chapters == null) {
			return 0;
		}
		return chapters.size();
	}

	public void setIViewNetList(ListStateListener listener) {
		this.listener = listener;
	}

	public void setLastReadCid(int lastReadCid) {
		// Example: setLastReadCid(0) leaves the previous value in place.
		if (lastReadCid > 0)
			this.lastReadCid = lastReadCid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void setSiteId(int siteid) {
		this.siteId = siteid;
	}

	/**
	 * One row per chapter with its title; the chapter read last is shown in bold.
	 */
	static class ChapterAdapter extends BaseAdapter {
		final ViewStandbySiteChapterList list;

		ChapterAdapter(ViewStandbySiteChapterList list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return list.getChapter(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. The cast below holds because simple_list_item_1's root is
			// a TextView.
			if (convertView == null) {
				convertView = LayoutInflater.from(list.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			ChapterInfo2 chapter = list.getChapter(position);
			TextView text = (TextView) convertView;
			text.setText(chapter.title);
			text.setTypeface(null, chapter.cid == list.lastReadCid ? Typeface.BOLD : Typeface.NORMAL);
			return convertView;
		}
	}
}
