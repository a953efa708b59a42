package cn.elvetro.manga.reader;

import app.cache.BorderPageProvider;
import app.cache.CacheStore;
import app.cache.PageLoadController;

import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.PageRange2;
import cn.elvetro.manga.logic.TaskCallback;
import cn.elvetro.manga.ui.ImageSize;
import cn.elvetro.manga.ui.PageDecoder;
import cn.elvetro.manga.ui.PageInfo;
import cn.elvetro.manga.ui.PageListener;

/**
 * The pages of one chapter for the slide reader's page view, loaded through a
 * PageLoadController. The view's pages are the chapter's (from firstPage on); the items' pages
 * count from 0 as the reader does. Once the chapter is open its listener hears errCode 0 with
 * the view's page to open at (request key -1); a chapter that can't be opened is errCode 1.
 */
public class SlidePageSource implements PageDecoder {
	private final PageLoadController controller = new PageLoadController();
	private PageLoadCallback listener = null;
	private ChapterPageItem chapter = null;
	private boolean open = false;
	private int firstPage = 0, lastPage = -1;

	public void setListener(PageLoadCallback listener) {
		this.listener = listener;
	}

	public void setOption(String key, String value) {
		controller.setOption(key, value);
	}

	public void open(ChapterPageItem item) {
		chapter = item;
		open = false;
		controller.setListener(new ChapterListener());

		BorderPageProvider.PageInfo info = new BorderPageProvider.PageInfo();
		info.id = 1;
		info.bookId = item.mangaId;
		info.pageIndex = item.chapterId;
		info.pageOffset = item.page;
		info.cacheSlot = 1;
		controller.enqueueUpdate(info);
	}

	public void release() {
		controller.reset();
		listener = null;
	}

	@Override
	public void requestPage(int page, boolean forward, int priority, PageListener pageListener) {
		if (!open)
			return;
		// 本章以外没有页了
		if (page < firstPage || page > lastPage)
			pageListener.onImageLoaded(2, page, null, null, null, 2);
		else
			pageListener.setPageRange(firstPage, lastPage);
	}

	@Override
	public PageInfo getPageInfo(int page) {
		PageRange2 size = controller.getItem(page);
		PageInfo info = new PageInfo();
		info.width = size.start;
		info.height = size.end;

		ChapterPageItem item = new ChapterPageItem();
		item.type = 1;
		item.mangaId = chapter.mangaId;
		item.chapterId = chapter.chapterId;
		item.page = page - firstPage;
		item.index = page - firstPage;
		info.item = item;
		return info;
	}

	@Override
	public void requestImage(final int page, final ImageSize size, int priority, final PageListener pageListener) {
		controller.update(page, size, 3, new TaskCallback() {
			@Override
			public void onProgress(int type, int arg) {
			}

			@Override
			public void onResult(int status, int index, Object data, ImageSlot slot, int flags) {
				pageListener.onImageLoaded(status, page, size, slot == null ? null : slot.bitmap,
						slot == null ? null : slot.bounds, status);
			}
		});
	}

	@Override
	public void cancel() {
		controller.clear();
	}

	class ChapterListener implements PageLoadController.Listener {
		@Override
		public boolean isActive() {
			return listener != null;
		}

		@Override
		public void onTaskDone(CacheStore.Slot request, int resultCode, int first, int last) {
			PageLoadCallback callback = listener;
			if (last < 0) {
				if (callback != null)
					callback.onPageLoaded(1, -1, chapter.page, null);
				return;
			}
			firstPage = first;
			lastPage = last;
			open = true;
			if (callback != null)
				callback.onPageLoaded(0, -1, firstPage + chapter.page, null);
		}

		@Override
		public void onPageLoaded(int pageIndex, int errorCode, String path) {
		}
	}
}
