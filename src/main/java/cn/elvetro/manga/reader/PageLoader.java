package cn.elvetro.manga.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import app.cache.BorderPageProvider;
import app.cache.CacheStore;
import app.cache.PageLoadController;

import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.TaskCallback;
import cn.elvetro.manga.ui.ImageSize;
import cn.elvetro.manga.ui.PageDecoder;
import cn.elvetro.manga.ui.PageListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads pages and hands each one to a PageLoadCallback.
 * A gallery gives it a PageDecoder and asks by position (centre + page - 1); the picture reader
 * asks by manga, chapter and page, which opens the chapter through a PageLoadController and
 * posts each result to the given handler with the request's number.
 */
public class PageLoader {
	// 画廊的中间位置，第1页在这里
	private static final int CENTER = 1073741823;

	private PageDecoder decoder = null;
	private PageLoadCallback callback = null;
	private final Map<Integer, PageResult> results = new HashMap<Integer, PageResult>();

	private Handler mainHandler = null;
	private PageLoadController controller = null;
	private int openMangaId = 0, openChapterId = 0;
	private boolean chapterOpen = false;
	private int firstPage = 0, lastPage = -1;
	private Request pending = null;
	private boolean subscribed = false;

	// 阅读器的一次请求
	class Request {
		int mangaId, chapterId, page, seq;
		PageLoadCallback callback;
		Handler handler;
		Request next;
	}

	public PageLoader() {
	}

	public PageLoader(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	/*******************************************************************************
	 * 画廊：按位置加载
	 */

	public void init(PageDecoder decoder, PageLoadCallback callback) {
		this.decoder = decoder;
		this.callback = callback;
	}

	// 换书后已加载的结果作废
	public void setPath(String path) {
		cancel();
		results.clear();
	}

	public void start(int page) {
		preload(CENTER + page - 1, page);
	}

	/**
	 * Loads the page at position; jump is the page shown now, whose neighbour this is.
	 */
	public void preload(final int position, int jump) {
		if (decoder == null)
			return;

		final int index = position - CENTER;
		ImageSize size = new ImageSize();
		size.height = decoder.getPageInfo(index).height;
		decoder.requestImage(index, size, 3, new PageListener() {
			@Override
			public void onImageLoaded(int type, int page, Object extra, Bitmap image, android.graphics.Rect sourceRect, int status) {
				PageResult result = new PageResult();
				result.index = index + 1;
				result.status = type == 2 ? 2 : status;
				results.put(position, result);
				if (callback != null)
					callback.onPageLoaded(result.status, position, result.index, image);
			}

			@Override
			public boolean setPageRange(int min, int max) {
				return false;
			}
		});
	}

	public PageResult getPage(int position) {
		return results.get(position);
	}

	public void cancel() {
		if (decoder != null)
			decoder.cancel();
		if (controller != null)
			controller.clear();
		pending = null;
	}

	public void release() {
		cancel();
		results.clear();
		decoder = null;
		callback = null;
		if (controller != null) {
			controller.reset();
			controller = null;
		}
	}

	/*******************************************************************************
	 * 阅读器：按漫画、章节和页加载
	 */

	public void markSubscribed() {
		subscribed = true;
	}

	// 暂停时丢掉排队的加载，订阅的漫画继续读完
	public void pause() {
		if (!subscribed && controller != null)
			controller.clear();
	}

	public void loadPage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		load(mangaId, chapterId, page, listener, seq, handler);
	}

	public void loadNextPage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		load(mangaId, chapterId, page + 1, listener, seq, handler);
	}

	public void loadPreviousPage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		load(mangaId, chapterId, page - 1, listener, seq, handler);
	}

	public void loadSlidePage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		load(mangaId, chapterId, page, listener, seq, handler);
	}

	public void loadNextSlidePage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		load(mangaId, chapterId, page + 1, listener, seq, handler);
	}

	public void loadPreviousSlidePage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		load(mangaId, chapterId, page - 1, listener, seq, handler);
	}

	public void preloadNext(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		load(mangaId, chapterId, page, listener, seq, handler);
	}

	public void preloadPrevious(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		load(mangaId, chapterId, page, listener, seq, handler);
	}

	// 没有给出handler的请求在主线程回调
	public void requestNextPage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq) {
		load(mangaId, chapterId, page + 1, listener, seq, mainHandler);
	}

	public void requestPreviousPage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq) {
		load(mangaId, chapterId, page - 1, listener, seq, mainHandler);
	}

	public void requestNextSlidePage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq) {
		load(mangaId, chapterId, page + 1, listener, seq, mainHandler);
	}

	public void requestPreviousSlidePage(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq) {
		load(mangaId, chapterId, page - 1, listener, seq, mainHandler);
	}

	/**
	 * Opens the chapter first when another one is open; the page is fetched once the chapter's
	 * page range is known.
	 */
	private void load(int mangaId, int chapterId, int page, PageLoadCallback listener, int seq, Handler handler) {
		Request request = new Request();
		request.mangaId = mangaId;
		request.chapterId = chapterId;
		request.page = page;
		request.seq = seq;
		request.callback = listener;
		request.handler = handler;

		if (controller != null && chapterOpen && openMangaId == mangaId && openChapterId == chapterId) {
			fetch(request);
			return;
		}

		// 章节还在打开，排在等待中的请求之后
		if (controller != null && !chapterOpen && pending != null && openMangaId == mangaId && openChapterId == chapterId) {
			Request tail = pending;
			while (tail.next != null)
				tail = tail.next;
			tail.next = request;
			return;
		}

		if (controller != null)
			controller.reset();
		controller = new PageLoadController();
		controller.setListener(new ChapterListener(controller));
		openMangaId = mangaId;
		openChapterId = chapterId;
		chapterOpen = false;
		pending = request;

		BorderPageProvider.PageInfo info = new BorderPageProvider.PageInfo();
		info.id = 1;
		info.bookId = mangaId;
		info.pageIndex = chapterId;
		info.pageOffset = Math.max(page, 0);
		info.cacheSlot = 1;
		controller.enqueueUpdate(info);
	}

	// 阅读器的页从0开始，章节的页从firstPage开始
	private void fetch(final Request request) {
		if (request.page < 0 || firstPage + request.page > lastPage) {
			deliver(request, 2, request.page, null);
			return;
		}
		controller.update(firstPage + request.page, null, 3, new TaskCallback() {
			@Override
			public void onProgress(int type, int arg) {
			}

			@Override
			public void onResult(int status, int index, Object data, ImageSlot slot, int flags) {
				deliver(request, status, index - firstPage, slot == null ? null : slot.bitmap);
			}
		});
	}

	private void deliver(final Request request, final int status, final int index, final Bitmap bitmap) {
		if (request.callback == null)
			return;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				request.callback.onPageLoaded(status, request.seq, index, bitmap);
			}
		};
		if (request.handler != null)
			request.handler.post(task);
		else
			task.run();
	}

	// 章节打开后得到页的范围，再取等待中的页
	class ChapterListener implements PageLoadController.Listener {
		private final PageLoadController owner;

		ChapterListener(PageLoadController owner) {
			this.owner = owner;
		}

		@Override
		public boolean isActive() {
			return controller == owner;
		}

		@Override
		public void onTaskDone(CacheStore.Slot request, int resultCode, int first, int last) {
			if (controller != owner)
				return;
			Request waiting = pending;
			pending = null;
			if (last < 0) {
				for (Request r = waiting; r != null; r = r.next)
					deliver(r, 1, r.page, null);
				return;
			}
			chapterOpen = true;
			firstPage = first;
			lastPage = last;
			for (Request r = waiting; r != null; r = r.next)
				fetch(r);
		}

		@Override
		public void onPageLoaded(int pageIndex, int errorCode, String path) {
		}
	}
}
