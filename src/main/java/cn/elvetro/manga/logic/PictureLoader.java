/*
 * Loads bitmaps keyed by an integer index on up to maxWorkers LoadWorker tasks (3 by default).
 * These tasks drain the shared pendingTasks queue. enqueue drops requests already held in memory,
 * queued or being loaded. Each load first looks for a copy in cacheDir named by the MD5 of the
 * path; if there is none, it downloads into that cache or streams straight from the URL. Decoded
 * bitmaps reach the BitmapListener through deliverBitmap. The in-memory SparseArray is filled only
 * through cacheBitmap. All shared state is guarded by the loader's own monitor, and release()
 * nulls the queue and map so later calls do nothing.
 */
package cn.elvetro.manga.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import app.support2.FileUtil;
import app.support2.KeyLock;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

//异步并发加载图片的图片加载类，支持排除加载、清理等功能
public class PictureLoader extends KeyLock<String> {
	public class LoadTask {
		public int id;
		public String path;
		
		LoadTask(int id, String path) {
			this.id = id;
			this.path = path;
		}
	}
	
	class LoadWorker extends ThreadPoolTask {
		/**
		 * Counting at construction, inside enqueue's lock, means the next enqueue already sees
		 * this worker even before it runs.
		 */
		public LoadWorker() {
			workerStarted();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			LoadTask task;
			while ((task = takeTask()) != null) {
				// A cancelled worker drops the task it just took without marking it or putting it
				// back.
				if (isCancelled()) {
					workerFinished();
					break;
				}
				
				// The index stays in loadingIds from this point until delivery or failure, so
				// enqueue rejects duplicates during the load.
				markLoading(task.id);
				Bitmap bmp = loadBitmap(PictureLoader.this, task.path);
				if (bmp != null) {
					publishProgress(new IndexedBitmap[]{new IndexedBitmap(task.id, bmp)});
				}
				else {
					unmarkLoading(task.id);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// Clears the loading mark before notifying, so a listener that enqueues the same index
			// again is not rejected as in progress.
			IndexedBitmap ib = (IndexedBitmap)values[0];
			unmarkLoading(ib.index);
			deliverBitmap(ib);
		}
	}
	
	static Bitmap loadBitmap(PictureLoader loader, String path) {
		loader.parse(path);
		InputStream ins = null;
		//从本地缓存文件读取
		String destFile = "";
		if (!loader.cacheDir.equals("")) {
			String ext = "jpg";
			// The extension comes from the last dot and falls back to "jpg" when it is missing or
			// longer than three characters. "a/b.png" keeps "png", while "a/b.jpeg" or a URL with
			// no dot after the host becomes "jpg".
			int dot = path.lastIndexOf('.');
			if (dot != -1 && dot != path.length()-1) {
				ext = path.substring(dot + 1);
				if (ext.length() > 3) {
					ext = "jpg";
				}
			}
			
			destFile = String.format("%s%s.%s", loader.cacheDir, BukaUtils.md5(path), ext);
			// A zero-length cache file counts as missing and is fetched again.
			if (FileUtil.getPathFileLength(destFile) != 0) {
				ins = FileUtil.openFileStream(destFile);
			}
		}
		
		//cached file not found
		//从网络加载bitmap
		if (ins == null) {
			if (destFile.equals("")) {
				//没有本地缓存
				ins = FileUtil.openUrlStream(path);
			}
			else {
				//本地缓存目录可用，下载至本地缓存后，然后读取文件
				int retCode = FileUtil.downloadFileWithoutListener(path, destFile, true, null);	
				// Return codes 0 and 1 are both treated as leaving a readable file in the cache.
				if (retCode==0||retCode==1) {
					ins = FileUtil.openFileStream(destFile);
				}
			}
		}			
		// The parse/release pair inherited from KeyLock brackets only the cache lookup and
		// download. Decoding happens after release.
		loader.release(path);
		
		//分配bitmap
		Bitmap bmp = null;
		BufferedInputStream buf = null;
		if (ins != null) {
			buf = new BufferedInputStream(ins, 1024);
			bmp = BitmapFactory.decodeStream(buf);
		}
		try {
			if (ins != null) {
				ins.close();
			}
			if (buf != null) {
				buf.close();
			}
		}
		catch (IOException e) {
			
		}
		return bmp;
	}

	public interface BitmapListener {
		void onBitmapLoaded(int index, Bitmap bitmap);
	}
	
	private String cacheDir;

	//已加载的bitmap，按索引保存
	private SparseArray<Bitmap> bitmaps;
	
	//等待加载的队列
	private List<LoadTask> pendingTasks;
	
	//当前正在加载中的索引集合
	private HashSet<Integer> loadingIds;
	
	private int maxWorkers;
	private int activeWorkers;

	//加载图片的回调函数
	private BitmapListener listener;
	
	/**
	 * The cache dir defaults to the logo dir, which is "" when storage is unmounted. In that case
	 * loads stream straight from the network.
	 */
	public PictureLoader() {
		cacheDir = PathConfig.getLogoDir();
		bitmaps = new SparseArray<>();
		pendingTasks = new LinkedList<>();
		loadingIds = new HashSet<>();
		maxWorkers = 3;
		listener = null;
		activeWorkers = 0;
	}
	
	//异步队列加载bitmap
	public void enqueue(int index, String path) {
		synchronized (this) {
			// After release() the queue is null, so enqueue does nothing. Null or empty paths are
			// ignored too.
			if (pendingTasks == null || path == null || path.equals("")) {
				return;
			}
			
			if (isCached(index)) {
				return;
			}
			
			//检查任务队列
			boolean found;
			synchronized (this) {
				found = false;
				if (pendingTasks != null) {
					for (LoadTask t : pendingTasks) {
						if (t.id == index) {
							found = true;
							break;
						}
					}
				}			
			}
			
			if (found) {
				return;
			}
			
			//检查是否加载中
			synchronized (this) {
				found = loadingIds != null && loadingIds.contains(index);
			}
			
			if (found) {
				return;
			}
			
			pendingTasks.add(new LoadTask(index, path));
			
			//检查启动工作线程
			int workers;
			synchronized (this) {
				workers = activeWorkers;
			}
			
			// A new worker starts only while fewer than maxWorkers are active. Otherwise the task
			// waits for a running worker's next takeTask.
			if (workers < maxWorkers) {
				new LoadWorker().executeOnThreadPool(new Void[0]);
			}
		}
	}
	
	//配置Logo加载器
	public boolean configure(int maxWorkers_, BitmapListener listener_) {
		// Not synchronized and always returns true. A lower maxWorkers does not stop workers
		// already running.
		maxWorkers = maxWorkers_;
		listener = listener_;
		return true;
	}
	
	public synchronized void clearCache() {
		if (bitmaps == null) {
			return;
		}
		
		bitmaps.clear();
	}
	
	public synchronized Bitmap getBitmap(int index) {
		if (bitmaps == null) {
			return null;
		}
		
		return bitmaps.get(index);
	}
	
	public synchronized int getCacheSize() {
		if (bitmaps == null) {
			return 0;
		}
		
		return bitmaps.size();
	}
	
	public synchronized boolean isCached(int index) {
		if (bitmaps == null) {
			return false;
		}
		
		return (bitmaps.indexOfKey(index) >= 0);
	}
	
	/**
	 * The slot is removed even when the bitmap was already recycled.
	 */
	public synchronized void recycleBitmap(int index) {
		if (bitmaps == null) {
			return;
		}
		
		Bitmap bmp = bitmaps.get(index);
		bitmaps.remove(index);
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}	
	
	/**
	 * The first bitmap stored for an index wins; later calls for the same index are ignored, not
	 * replaced.
	 */
	public synchronized void cacheBitmap(int index, Bitmap bitmap) {
		if (bitmaps == null) {
			return;
		}
		
		if (isCached(index)) {
			return;
		}
		
		bitmaps.put(index, bitmap);
	}
	
	/**
	 * Only notifies the listener. The bitmap is not stored, so isCached stays false until someone
	 * calls cacheBitmap.
	 */
	synchronized void deliverBitmap(IndexedBitmap ib) {
		if (listener != null) {
			listener.onBitmapLoaded(ib.index, ib.bitmap);
		}
	}
	
	public synchronized void clearTasks() {
		if (pendingTasks != null) {
			pendingTasks.clear();
		}
	}
	
	//只保留索引在给定数组中的任务，其余任务移除；数组为空时清空队列
	public synchronized void removeTasks(int[] indexes) {
		if (pendingTasks == null) {
			return;
		}
		
		if (indexes.length == 0) {
			clearTasks();
			return;
		}
		
		// With pending ids [1, 2, 3] and indexes {2, 5}, only the task for 2 remains.
		Iterator<LoadTask> it = pendingTasks.iterator();
		while (it.hasNext()) {
			boolean keep = false;
			LoadTask t = it.next();

			for (int i : indexes) {
				if (t.id == i) {
					keep = true;
					break;
				}
			}
			
			if (!keep) {
				it.remove();
			}
		}
	}
	
	/**
	 * Returning null is the worker's exit signal, and the active count drops in the same locked
	 * block. No enqueue can see a stale count between the empty check and the decrement.
	 */
	LoadTask takeTask() {
		synchronized (this) {
			if (pendingTasks != null && pendingTasks.size() > 0) {
				return pendingTasks.remove(0);
			}	
			// the worker ends here, under the lock that enqueue holds while it counts the workers
			--activeWorkers;
		}
		return null;
	}	
	
	void workerStarted() {
		synchronized (this) {
			++activeWorkers;
		}
	}
	
	void workerFinished() {
		synchronized (this) {
			--activeWorkers;
		}
	}
	
	/**
	 * Returns false when the index is already marked.
	 */
	public synchronized boolean markLoading(int index) {
		if (loadingIds == null) {
			return false;
		}
		return loadingIds.add(index);
	}	
	
	public synchronized boolean unmarkLoading(int index) {
		if (loadingIds == null) {
			return false;
		}
		return loadingIds.remove(index);
	}
	
	public void setCacheDir(String cacheDir_) {
		if (cacheDir_ != null) {
			cacheDir = cacheDir_;
		}
	}
	
	public void setMaxWorkers(int maxWorkers_) {
		maxWorkers = maxWorkers_;
	}
	
	/**
	 * loadingIds is kept, while the listener, queue and map are dropped. Workers already running
	 * then find no task and exit, and their results are no longer delivered.
	 */
	public void release() {
		listener = null;
		clearTasks();
		
		if (bitmaps != null) {
			bitmaps.clear();
		}
		
		bitmaps = null;
		pendingTasks = null;
	}
}
