package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.ChapterPage;
import cn.elvetro.manga.logic.DataLoader;
import cn.elvetro.manga.logic.LoadResult;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Chapter list for one standby site of a manga. The whole list arrives in a single load.
 */
public class ViewStandbySiteChapterList extends ViewNetListBase {
	private ChapterAdapter adapter;
	private ListStateListener listener;
	private int mid = 0;
	private int siteId = 0;
	int lastReadCid = -1;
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

	@Override
	public void init(BaseAdapter baseAdapter) {
		adapter = new ChapterAdapter(this);
		super.init(adapter);

		this.setListPadding(0, 0, 0, 0);
	}

	@Override
	protected void onDataReceived(Object result) {
		if (listener != null)
			listener.onLoadStart();
	}

	@Override
	protected LoadResult parseData(Object g) {
		LoadResult b = null;
		if (g != null) {
			ChapterPage result = (ChapterPage) g;
			chapterCount = result.chapterCount;
			hasMore = result.hasMore;
			title = result.title;
			b = new LoadResult();
			b.code = result.code;
			// Paging is always reported as finished, whatever result.hasMore says, since loadData
			// ignores the page.
			b.hasMore = false;

			if (result.chapters == null || result.chapters.length <= 0) {
				// onEmpty fires only when the request succeeded and returned no chapters.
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

	@Override
	protected Object loadData(int page) {
		DataLoader dataLoader = new DataLoader();
		ChapterPage result = dataLoader.getStandbySiteChapters(mid, siteId);
		return result;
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

	public ChapterInfo2 getChapter(int position) {
		if (chapters == null || position < 0 || position >= chapters.size())
			return null;
		return (ChapterInfo2) chapters.get(position);
	}

	public void refresh() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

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
		// Values of 0 or below are ignored, so the previous value is kept.
		if (lastReadCid > 0)
			this.lastReadCid = lastReadCid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void setSiteId(int siteid) {
		this.siteId = siteid;
	}
}
