/*
 * Singleton that loads a page as a PageSlot with a decoded bitmap, or only tests whether one is
 * available. Both methods load the page list through ChapterIndexLoader, which gives each page a
 * type and an order. Type 1 pages come from ComicCache or a local .view file, with a remote fetch
 * as the last step. Type 2 pages come from PageFiles along with their control data.
 */
package app.cache;

import android.text.TextUtils;

import app.support2.FileUtil;
import app.support2.ScaledBitmap;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.ErrorReporter;
import cn.elvetro.manga.logic.PathConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PageManager {
	ErrorReporter store = new ErrorReporter();
	
	PageInfoCache pageCache = new PageInfoCache(1);
	UrlCacheLoader indexCache = new UrlCacheLoader();
	
	private static PageManager instance = new PageManager();
	
	private PageManager() {}
	
	public static PageManager getInstance() {
		return instance;
	}
	
	/**
	 * Returns null when no index loads or chapOrder is outside the page array.
	 */
	private static PageInfo getPageEntry(int comicId, int extra, int chapOrder, int index, CacheTask readyChecker) {
		ComicPages comic = ChapterIndexLoader.instance().loadIndex(comicId, extra, index, readyChecker);
		PageInfo[] pages = comic != null ? comic.pageInfos : null;
		if (pages == null) {
			return null;
		}
		return (chapOrder >= 0 && chapOrder < pages.length) ? pages[chapOrder] : null;
	}
	
	/**
	 * Searches the volume directory, the chapter directory, the library record's path and the view
	 * file path, then fetches remotely only when skipCache is false and readyChecker is ready.
	 * readyChecker must be a PageLoadController.ReadyChecker or the cast fails. An empty string
	 * means not found.
	 */
	private String resolvePagePath(int comicId, int extra, PageInfo entry, boolean skipCache, boolean skipRemote, String[] secondaryUrls, ComicPages.StreamUrl[] streamUrls, int index, CacheTask readyChecker) {
		// An entry without a path can never resolve.
		if (entry.path.equals("")) {
			return "";
		}
		
		String path = String.format("%s%s.view", PathConfig.getDownloadVolumeDir(comicId, extra), entry.path);
		if (FileUtil.isPathValid(path)) {
			return path;
		}
		
		path = String.format("%s%s.view", PathConfig.getDownloadChapterDir(comicId, extra), entry.path);
		if (FileUtil.isPathValid(path)) {
			return path;
		}
		
		DownloadInfoDb.DownloadInfo downloadInfo = ComicLibrary.getInstance().findItem(comicId, extra);
		if (downloadInfo != null) {
			path = String.format("%s%s.view", downloadInfo.relaPath, entry.path);
			if (FileUtil.isPathValid(path)) {
				return path;
			}
		}
		
		path = PathConfig.getViewFilePath(comicId, extra, entry.path, index);
		if (FileUtil.isPathValid(path)) {
			return path;
		}
		
		String result = "";
		if (readyChecker != null && !skipCache && ((PageLoadController.ReadyChecker) readyChecker).isReady()) {
			result = indexCache.loadString(comicId, extra, entry, skipRemote, secondaryUrls, streamUrls, index, store);
		}
		return result;
	}
	
	public PageSlot loadPage(int comicId, int extra, int pageIndex, int index, boolean skipCache, boolean skipRemote, CacheTask readyChecker) {
		ComicPages comic = ChapterIndexLoader.instance().loadIndex(comicId, extra, index, readyChecker);
		if (comic == null) {
			return null;
		}
		
		// Only types 1 and 2 can produce a bitmap; any other type returns null.
		int pageType = comic.getEntryType(pageIndex);
		int chapOrder = comic.getEntryIndex(pageIndex);
		
		ScaledBitmap bitmap = null;
		String ctrlParam = null;
		int ctrlType = 0;
		int unused = -1;
		
		if (pageType == 1) {
			ComicPages comic2 = ChapterIndexLoader.instance().loadIndex(comicId, extra, index, readyChecker);
			ComicPages.StreamUrl[] streamUrls = comic2 != null ? comic2.streamUrls : null;
			
			PageInfo entry = getPageEntry(comicId, extra, chapOrder, index, readyChecker);
			ComicPages comic3 = ChapterIndexLoader.instance().loadIndex(comicId, extra, index, readyChecker);
			String[] secondaryUrls = comic3 != null ? comic3.resourceHosts : null;
			
			if (entry != null) {
				// The cached stream is tried first and closed after decoding.
				InputStream stream = ComicCache.getInstance().openEntry(comicId, extra, entry.path);
				if (stream != null) {
					bitmap = BukaUtils.loadBitmapFromStream(stream);
					try { stream.close(); } catch (IOException e) {}
				}
				
				if (bitmap == null) {
					// A second search runs only when the first returns an empty path; a non-empty
					// path ends the loop even if decoding it fails.
					for (int i = 0; i < 2; i++) {
						String path = resolvePagePath(comicId, extra, entry, skipCache, skipRemote, secondaryUrls, streamUrls, index, readyChecker);
						if (!TextUtils.isEmpty(path)) {
							bitmap = BukaUtils.loadBitmapDefault(path);
							break;
						}
					}
				}
			}
		} else if (pageType == 2) {
			File view2File = PageFiles.Holder.instance.getPageFile(comicId, extra, chapOrder, index, skipCache, readyChecker);
			bitmap = view2File != null ? BukaUtils.loadBitmapDefault(view2File.getAbsolutePath()) : null;
			
			ComicPages.ControlPic control = comic.getControlPic(chapOrder);
			if (control != null) {
				ctrlType = control.ctrlType;
				ctrlParam = control.ctrlParam;
				unused = control.unused;
			}
		}
		
		if (bitmap != null) {
			// pageIndex, offset and flags hold comicId, extra and pageIndex, the fields
			// PageInfoCache.matches tests against zero; height, path and width carry the control
			// type, parameter and value.
			PageSlot slot = new PageSlot();
			slot.pageIndex = comicId;
			slot.offset = extra;
			slot.flags = pageIndex;
			slot.scale = bitmap.scale;
			slot.bitmap = bitmap.bitmap;
			slot.height = ctrlType;
			slot.path = ctrlParam;
			slot.width = unused;
			return slot;
		}
		return null;
	}

	/**
	 * Repeats loadPage's lookup without decoding; a ComicCache entry or any resolved path counts,
	 * so this call can also trigger a remote fetch.
	 */
	public boolean hasPage(int comicId, int extra, int pageIndex, int index, boolean skipCache, boolean skipRemote, CacheTask readyChecker) {
		ComicPages comic = ChapterIndexLoader.instance().loadIndex(comicId, extra, index, readyChecker);
		if (comic == null) {
			return false;
		}
		
		int pageType = comic.getEntryType(pageIndex);
		int chapOrder = comic.getEntryIndex(pageIndex);
		
		boolean result = false;
		if (pageType == 1) {
			ComicPages comic2 = ChapterIndexLoader.instance().loadIndex(comicId, extra, index, readyChecker);
			ComicPages.StreamUrl[] streamUrls = comic2 != null ? comic2.streamUrls : null;
			
			PageInfo entry = getPageEntry(comicId, extra, chapOrder, index, readyChecker);
			ComicPages comic3 = ChapterIndexLoader.instance().loadIndex(comicId, extra, index, readyChecker);
			String[] secondaryUrls = comic3 == null ? null : comic3.resourceHosts;
			
			if (entry != null && !entry.path.equals("")) {
				if (ComicCache.getInstance().hasEntry(comicId, extra, entry.path)) {
					result = true;
				} else {
					String path = resolvePagePath(comicId, extra, entry, skipCache, skipRemote, secondaryUrls, streamUrls, index, readyChecker);
					result = !path.equals("");
				}
			}
		} else if (pageType == 2) {
			File view2File = PageFiles.Holder.instance.getPageFile(comicId, extra, chapOrder, index, skipCache, readyChecker);
			if (view2File != null) {
				result = true;
			}
		}
		return result;
	}
}
