/*
 * Downloads an index file into its cache directory and parses it with PageLoader.loadChapter,
 * trying each URL twice and falling back to other index servers when allowed. A successful parse
 * records the current time in a companion file.
 */
package app.cache;

import app.support2.FileUtil;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.PathConfig;

import java.util.HashMap;

class IndexDownloader {
	private HashMap<Integer, Integer> siteIds = new HashMap<Integer, Integer>();
	
	private String buildIndexUrl(int comicId, int extra, int quality, int index) {
		// The template is filled with comic id, extra, a lowercase MD5 of those two with a fixed
		// phrase, quality, index and app version; a site id is appended only when siteIds has one.
		String cachePath = String.format(PathConfig.getIndexUrlWithParams(), comicId, extra, BukaUtils.md5(String.format("%d,%d,%s", comicId, extra, "buka index error")).toLowerCase(), "ao", quality, index, AppInfo.getVersionCode());
		if (siteIds.get(comicId) != null) {
			cachePath += "&siteid=" + siteIds.get(comicId);
		}
		return cachePath;
	}
	
	public ComicPages loadIndex(int comicId, int extra, int quality, int index, boolean retry) {
		String cachePath = PathConfig.getCacheChapterDir(comicId, extra, index);
		// An empty directory means there is nowhere to store the index.
		if (cachePath.equals("")) {
			return null;
		}
		
		String indexPath = String.format("%s%s", cachePath, "lt");
		cachePath = String.format("%s%s", cachePath, "index2.dat");
		
		ComicPages comic = null;
		String indexUrl = buildIndexUrl(comicId, extra, quality, index);
		int temp = FileUtil.downloadFileWithoutListener(indexUrl, cachePath, false, null);
		// Codes 0 and 1 count as success; any other code retries the same URL once.
		int result = (temp == 0 || temp == 1) ? temp : FileUtil.downloadFileWithoutListener(indexUrl, cachePath, false, null);
		if (result == 0 || result == 1) {
			comic = PageLoader.loadChapter(comicId, extra, cachePath);
		} else if (retry && AccountManager2.getInstance().getStatus() != 0) {
			// try the other index servers
			String currentIndexUrl = PathConfig.getIndexUrl();
			for (String serverUrl : PathConfig.indexUrls) {
				if (!serverUrl.equals(currentIndexUrl)) {
					synchronized (PathConfig.currentIndexUrl) {
						// The new server stays in the shared field after this call, whether or not
						// its download succeeds.
						PathConfig.currentIndexUrl = serverUrl;
					}
					
					indexUrl = buildIndexUrl(comicId, extra, quality, index);
					temp = FileUtil.downloadFileWithoutListener(indexUrl, cachePath, false, null);
					result = (temp == 0 || temp == 1) ? temp : FileUtil.downloadFileWithoutListener(indexUrl, cachePath, false, null);
					if (result == 0 || result == 1) {
						comic = PageLoader.loadChapter(comicId, extra, cachePath);
						break;
					}
				}
			}
		}
		
		if (comic != null) {
			FileUtil.writeFile(indexPath, String.valueOf(System.currentTimeMillis()));
		}
		return comic;
	}
}
