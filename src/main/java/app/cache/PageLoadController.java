/*
 * Schedules page work on two task queues and reports results through TaskCallback and a Listener.
 * enqueueUpdate picks or creates a CacheStore matching the request id. update queues a LoadTask
 * that checks the page against the store's ranges and returns its bitmap. setFlag fills the
 * prefetch queue with one PrefetchTask per page. Sizes of loaded pages are cached for getItem and
 * trimmed around the last loaded page.
 */
package app.cache;

import android.util.SparseArray;

import app.support.NativeAdManager;
import app.support2.LabeledPoint;
import app.support2.MutablePoint;
import app.support2.TaskQueue;

import cn.elvetro.manga.logic.ChapterLoader;
import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.PageRange2;
import cn.elvetro.manga.logic.TaskCallback;

import java.util.HashMap;
import java.util.Map;

public class PageLoadController implements ChapterLoader {
	/**
	 * Created by createRenderer from the request id and replaced when a request of another type
	 * arrives.
	 */
	private CacheStore renderer = null;
	private Listener listener = null;
	private ProgressListener settings = null;
	/**
	 * Returned by getItem for pages without a cached size; LoadTask records the same 800 by 1201
	 * when a slot has no bounds.
	 */
	private final PageRange2 defaultSize = new PageRange2(800, 1201);
	private final SparseArray<PageRange2> pageSizes = new SparseArray<PageRange2>();
	private final Map<String, String> options = new HashMap<String, String>();
	private final TaskQueue renderQueue = new TaskQueue(1);
	private final TaskQueue prefetchQueue = new TaskQueue(1);
	private final ReadyChecker readyChecker = new ReadyChecker();
	
	/**
	 * Reports ready only while a listener is set and active; createRenderer hands it to each new
	 * store.
	 */
	class ReadyChecker implements CacheTask {
		public boolean isReady() {
			return (listener == null) ? false : listener.isActive();
		}
	}
	
	private class LoadTask implements TaskQueue.Task {
		private CacheStore renderer;
		private TaskCallback callback;
		private int index;
		private Object data;
		
		@Override
		public int getType() {
			return 1;
		}
		
		@Override
		public int getId() {
			return index;
		}
		
		public LoadTask(int index, Object data, TaskCallback callback) {
			this.index = index;
			this.data = data;
			this.callback = callback;
			this.renderer = PageLoadController.this.renderer;
		}
		
		@Override
		public void run() {
			if (callback == null || renderer == null) {
				return;
			}
			
			MutablePoint current = renderer.list();
			// list() gives the current range as column to row; an empty range ends the task
			// without any callback.
			if (current.column > current.row) {
				return;
			}
			
			// A page before the range is checked against keys(): a LabeledPoint first reports its
			// level and label; a null range, a page before its start or a nonzero level gives
			// result 2; otherwise progress is reported.
			if (index < current.column) {
				MutablePoint start = renderer.keys();
				if (start instanceof LabeledPoint) {
					LabeledPoint labeled = (LabeledPoint) start;
					notifyPageLoaded(PageLoadController.this, index, labeled.level, labeled.label);
				}

				if (start == null) {
					callback.onResult(2, index, data, null, 0);
					return;
				}

				if (index < start.column || ((start instanceof LabeledPoint) && ((LabeledPoint) start).level != 0)) {
					callback.onResult(2, index, data, null, 0);
					return;
				}

				callback.onProgress(start.column, start.row);
			} else if (index > current.row) {
				// The same checks for pages after the range use snapshot() and its row as the
				// upper limit.
				MutablePoint end = renderer.snapshot();
				if (end instanceof LabeledPoint) {
					LabeledPoint labeled = (LabeledPoint) end;
					notifyPageLoaded(PageLoadController.this, index, labeled.level, labeled.label);
				}

				if (end == null) {
					callback.onResult(2, index, data, null, 0);
					return;
				}

				if (index > end.row || ((end instanceof LabeledPoint) && ((LabeledPoint) end).level != 0)) {
					callback.onResult(2, index, data, null, 0);
					return;
				}

				callback.onProgress(end.column, end.row);
			}
			
			// Stays 1 when the store has no slot; otherwise the slot's index is sent to
			// onPageLoaded.
			int errorCode = 1;
			PageBitmap slot = renderer.get(index);
			if (slot != null) {
				if (slot.bitmap != null) {
					// Records the page size for getItem (bounds, or 800 by 1201, plus tiles) and
					// returns result 0; slot height goes to top and width to left. A slot without
					// a bitmap gives result 1.
					PageRange2 newSize = new PageRange2();
					if (slot.bounds == null) {
						newSize.start = 800;
						newSize.end = 1201;
					} else {
						newSize.start = slot.bounds.width();
						newSize.end = slot.bounds.height();
					}

					newSize.items = slot.tiles;
					cachePageSize(PageLoadController.this, index, newSize);

					ImageSlot imageSlot = new ImageSlot();
					imageSlot.bitmap = slot.bitmap;
					imageSlot.bounds = slot.bounds;
					imageSlot.top = slot.height;
					imageSlot.tag = slot.path;
					imageSlot.left = slot.width;
					callback.onResult(0, index, data, imageSlot, slot.flags);
				} else {
					callback.onResult(1, index, data, null, 0);
				}
				errorCode = slot.index;
			} else {
				callback.onResult(1, index, data, null, 0);
			}

			// Each page that got a result is reported, and the size cache is trimmed around it.
			notifyPageLoaded(PageLoadController.this, index, errorCode, null);
			trimCache(PageLoadController.this, index);
		}
	}
	
	/**
	 * Runs LoadTask's range checks but returns silently on failure, then calls remove on the
	 * captured store for the page.
	 */
	private class PrefetchTask implements TaskQueue.Task {
		private CacheStore renderer;
		private TaskCallback callback;
		private int index;
		
		public PrefetchTask(int index, TaskCallback callback) {
			this.index = index;
			this.callback = callback;
			this.renderer = PageLoadController.this.renderer;
		}
		
		@Override
		public int getType() {
			return 0;
		}
		
		@Override
		public int getId() {
			return index;
		}
		
		@Override
		public void run() {
			if (callback == null || renderer == null) {
				return;
			}

			MutablePoint current = renderer.list();
			int start = current.column;
			int end = current.row;
			if (start > end) {
				return;
			}
			
			if (index < start) {
				MutablePoint prev = renderer.keys();
				if (prev == null) {
					return;
				}
				if (index >= prev.column) {
					callback.onProgress(prev.column, prev.row);
				} else {
					return;
				}
			} else if (index > end) {
				MutablePoint next = renderer.snapshot();
				if (next == null) {
					return;
				}
				if (index <= next.row) {
					callback.onProgress(next.column, next.row);
				} else {
					return;
				}
			}
			
			renderer.remove(index);
		}
	}
	
	private class PrefetchRangeTask implements TaskQueue.Task {
		private int start;
		private int count;
		private boolean forward;
		private TaskCallback callback;
		
		@Override
		public int getType() {
			return 0;
		}
		
		@Override
		public int getId() {
			return 0;
		}
		
		public PrefetchRangeTask(int start, boolean forward, int count, TaskCallback callback) {
			this.start = start;
			this.count = count;
			this.forward = forward;
			this.callback = callback;
		}
		
		@Override
		public void run() {
			// Replaces queued prefetches with count new ones at priority 3. For example, start 10
			// going backward with count 3 queues pages 10, 9 and 8; a count of zero or less queues
			// none.
			prefetchQueue.clearPending();
			for (int i = 0; i < count; ++i) {
				TaskQueue.Task task = new PrefetchTask(forward ? (start + i) : (start - i), callback);
				prefetchQueue.enqueue(task, 3);
			}
		}
	}
	
	private class RenderTask implements TaskQueue.Task {
		private CacheStore renderer;
		private CacheStore.Slot request;
		
		@Override
		public int getType() {
			return 0;
		}
		
		@Override
		public int getId() {
			return 0;
		}
		
		public RenderTask(CacheStore.Slot request) {
			this.request = request;
			// The store is chosen when enqueueUpdate is called. A type change resets the
			// controller there, so the new store gets no options and run returns early unless
			// setListener is called again.
			this.renderer = PageLoadController.createRenderer(PageLoadController.this, request);
		}
		
		@Override
		public void run() {
			Listener localListener = listener;
			if (localListener == null) {
				return;
			}

			CacheStore.Slot slot = request;
			int bookId = 0;

			int slotId = slot.id;
			// Ids 1 and 2 prepare ads for the book taken from the matching slot subclass, or book
			// 0 if the slot is neither.
			if (slotId == 1 || slotId == 2) {
				if (slot instanceof BorderPageProvider.PageInfo) {
					BorderPageProvider.PageInfo pageInfo = (BorderPageProvider.PageInfo) slot;
					bookId = pageInfo.bookId;
				} else if (slot instanceof ImagePageProvider.CachedPage) {
					ImagePageProvider.CachedPage cachedPage = (ImagePageProvider.CachedPage) slot;
					bookId = cachedPage.bookId;
				}
				NativeAdManager.getInstance().initAds(bookId);
			}

			PageEntry result = null;
			if (request != null && renderer != null) {
				result = renderer.createWriter(request);
			}

			// A null result reports code Integer.MAX_VALUE - 1 with size -1; a nonzero index is
			// sent as the code; index 0 sends width, height and size.
			if (result == null) {
				localListener.onTaskDone(request, Integer.MAX_VALUE - 1, 0, -1);
			} else if (result.index != 0) {
				localListener.onTaskDone(request, result.index, 0, -1);
			} else {
				localListener.onTaskDone(request, result.width, result.height, result.size);
			}

			if (result != null) {
				int staticWidth = result.width;
				int newStaticHeight = 0;
				// MAX_VALUE - 4 maps to 12, MAX_VALUE - 5 to 10, MAX_VALUE - 6 to 11, 0 to 0, and
				// any other value to 1; the width is sent as the page index.
				switch (result.index) {
					case Integer.MAX_VALUE - 4:
						newStaticHeight = 12;
						break;
					case Integer.MAX_VALUE - 5:
						newStaticHeight = 10;
						break;
					case Integer.MAX_VALUE - 6:
						newStaticHeight = 11;
						break;
					case 0:
						newStaticHeight = 0;
						break;
					default:
						newStaticHeight = 1;
				}
				notifyPageLoaded(PageLoadController.this, staticWidth, newStaticHeight, result.name);
			}
		}
	}
	
	public interface Listener {
		public boolean isActive();
		public void onTaskDone(CacheStore.Slot request, int resultCode, int width, int size);
		public void onPageLoaded(int pageIndex, int errorCode, String path);
	}
	
	public PageLoadController() {
		super();
	}
	
	@Override
	public CacheStore.Slot getStatus(int index) {
		return (renderer == null) ? null : renderer.find(index);
	}
	
	@Override
	public void clear() {
		renderQueue.clearPending();
		prefetchQueue.clearPending();
	}
	
	@Override
	public void update(int index, Object data, int strategy, TaskCallback callback) {
		LoadTask task = new LoadTask(index, data, callback);
		// Strategies 3, 6 and 9 keep their value as the priority; any other becomes 3.
		int priority;
		switch (strategy) {
		case 3:
			priority = 3;
			break;
		case 6:
			priority = 6;
			break;
		case 9:
			priority = 9;
			break;
		default:
			priority = 3;
			break;
		}
		renderQueue.enqueue(task, priority);
	}
	
	@Override
	public void setFlag(int pageIndex, boolean forward, int count, TaskCallback callback) {
		// Pending prefetches are cleared now, and again when the range task runs on renderQueue
		// before it refills prefetchQueue.
		prefetchQueue.clearPending();
		PrefetchRangeTask task = new PrefetchRangeTask(pageIndex, forward, count, callback);
		renderQueue.enqueue(task, 3);
	}
	
	@Override
	public PageRange2 getItem(int index) {
		synchronized (pageSizes) {
			return pageSizes.get(index, defaultSize);
		}
	}
	
	static void cachePageSize(PageLoadController itemRequestor, int index, PageRange2 data) {
		synchronized (itemRequestor.pageSizes) {
			itemRequestor.pageSizes.put(index, data);
		}
	}
	
	static CacheStore createRenderer(PageLoadController controller, CacheStore.Slot request) {
		// A store of another type is dropped through reset, which also clears the listener and
		// options.
		if (controller.renderer != null && controller.renderer.getType() != request.id) {
			controller.reset();
			controller.renderer = null;
		}
		
		CacheStore renderer = null;
		if (controller.renderer == null) {
			// Any id outside 1 to 4 leaves renderer null. A new store gets readyChecker twice and
			// settings through merge, then each stored option.
			switch (request.id) {
			case 1: renderer = new BorderPageProvider(); break;
			case 2: renderer = new ImagePageProvider(); break;
			case 3: renderer = new PageNavigator(); break;
			case 4: renderer = new TextLayoutProvider(); break;
			}
			
			controller.renderer = renderer;
			if (controller.renderer != null) {
				renderer.merge(controller.readyChecker, controller.readyChecker, controller.settings);
				for (String key : controller.options.keySet()) {
					controller.renderer.put(key, controller.options.get(key));
				}
			}
		}
		
		return controller.renderer;
	}
	
	public void reset() {
		// Tasks that are already built keep the store they captured, even after it is cleared
		// here.
		clear();
		if (renderer != null) {
			renderer.clear();
			renderer = null;
		}
		
		listener = null;
		synchronized (pageSizes) {
			pageSizes.clear();
		}
		options.clear();
	}
	
	public void enqueueUpdate(CacheStore.Slot request) {
		TaskQueue.Task task = new RenderTask(request);
		renderQueue.enqueue(task, 9);
	}
	
	public void setOption(String key, String value) {
		options.put(key, value);
	}
	
	public void setCallback(ProgressListener settings) {
		this.settings = settings;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	static void notifyPageLoaded(PageLoadController controller, int pageIndex, int errorCode, String path) {
		// Read once into a local so that a reset between the check and the call cannot make it
		// null.
		Listener localListener = controller.listener;
		if (localListener != null) {
			localListener.onPageLoaded(pageIndex, errorCode, path);
		}
	}

	// once 500 sizes are cached, keep only those within 200 pages of the current one
	static void trimCache(PageLoadController controller, int pageIndex) {
		synchronized (controller.pageSizes) {
			if (controller.pageSizes.size() < 500) {
				return;
			}
			
			int i = 0;
			// removeAt shifts later keys down, so i advances only past kept keys. With pageIndex
			// 1000, keys 800 to 1200 stay, while 799 and 1201 are removed.
			while (i < controller.pageSizes.size()) {
				int key = controller.pageSizes.keyAt(i);
				if (key - pageIndex <= 200 && pageIndex - key <= 200) {
					++i;
				} else {
					controller.pageSizes.removeAt(i);
				}
			}
		}
	}
}
