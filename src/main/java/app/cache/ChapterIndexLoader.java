package app.cache;

import android.os.Bundle;
import android.os.SystemClock;

import app.support2.FileUtil;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.md.model.BuyParams;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the page index of a chapter: from the downloaded archive, else from the index server
 * (IndexDownloader), else from the index an earlier read left in the cache directory. The last
 * few indexes stay in memory.
 */
class ChapterIndexLoader {
    private static ChapterIndexLoader instance = new ChapterIndexLoader();
    private final IndexDownloader downloader = new IndexDownloader();
    private final Map<String, ComicPages> recent = new LinkedHashMap<String, ComicPages>(8, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ComicPages> eldest) {
            return size() > 5;
        }
    };

    static ChapterIndexLoader instance() {
        return instance;
    }

    /**
     * variant is the resource type of the index (restype); null when no index can be had, or when
     * the index is marked "pay" (a chapter still to be bought): that is posted to the reader as a
     * BuyParams in the fields its subscriber reads (type 2, comic id, chapter id).
     */
    ComicPages loadIndex(int comicId, int chapterId, int variant, CacheTask task) {
        String key = comicId + "/" + chapterId + "/" + variant;
        synchronized (recent) {
            ComicPages pages = recent.get(key);
            if (pages != null) {
                return pages;
            }
        }
        ComicPages pages = ComicCache.getInstance().loadIndex(comicId, chapterId);
        if (pages == null) {
            pages = downloader.loadIndex(comicId, chapterId, -1, variant, true);
        }
        if (pages == null) {
            String cachedIndex = PathConfig.getCacheChapterDir(comicId, chapterId, variant) + "index2.dat";
            if (FileUtil.isPathValid(cachedIndex)) {
                pages = PageLoader.loadChapter(comicId, chapterId, cachedIndex);
            }
        }
        if (pages != null && pages.paid) {
            BuyParams result = new BuyParams();
            result.mangaId = 2;
            result.chapterId = comicId;
            result.price = chapterId;
            result.extras = new Bundle();
            EventBus.getDefault().post(result);
            return null;
        }
        if (pages != null) {
            synchronized (recent) {
                recent.put(key, pages);
            }
        }
        return pages;
    }

    /**
     * As loadIndex, then reports to the listener: type 1 with the load time in ms, or type 2 when
     * no index could be had.
     */
    ComicPages loadIndexWithCallback(int comicId, int chapterId, int variant, CacheTask task, ProgressListener listener) {
        long start = SystemClock.elapsedRealtime();
        ComicPages pages = loadIndex(comicId, chapterId, variant, task);
        if (listener != null) {
            listener.onUpdate(pages != null ? 1 : 2, SystemClock.elapsedRealtime() - start);
        }
        return pages;
    }

    void clear() {
        synchronized (recent) {
            recent.clear();
        }
    }
}
