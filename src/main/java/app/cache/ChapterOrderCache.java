package app.cache;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo2;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.UserManager;

import java.io.File;

/**
 * Chapter order of the last few books, for turning from one chapter to the next or previous.
 * The order comes from chaporder.dat in the download or cache directory, else from the server,
 * and lists the newest chapter first.
 */
class ChapterOrderCache {
    private static ChapterOrderCache instance = new ChapterOrderCache();
    private final TaskCache orders = new TaskCache(5);

    static ChapterOrderCache instance() {
        return instance;
    }

    /**
     * The newer chapter, which stands before it in the list (newest first); 0 when the chapter is
     * the newest one or the order cannot be had.
     */
    int getNextChapterId(int bookId, int chapterId, CacheTask task) {
        int[] ids = load(bookId);
        for (int i = 1; ids != null && i < ids.length; i++) {
            if (ids[i] == chapterId) {
                return ids[i - 1];
            }
        }
        return 0;
    }

    /**
     * The older chapter, which stands after it in the list; 0 when the chapter is the oldest one
     * or the order cannot be had.
     */
    int getPrevChapterId(int bookId, int chapterId, CacheTask task) {
        int[] ids = load(bookId);
        for (int i = 0; ids != null && i < ids.length - 1; i++) {
            if (ids[i] == chapterId) {
                return ids[i + 1];
            }
        }
        return 0;
    }

    void clear() {
        orders.clear();
    }

    private int[] load(int bookId) {
        ChapterOrder order = (ChapterOrder) orders.find(new IndexKey(bookId));
        if (order != null) {
            return order.chapterIds;
        }
        MangaInfo2 info = null;
        String bookDir = PathConfig.getDownloadBookDir(bookId);
        if (bookDir != null && bookDir.length() > 0) {
            File orderFile = new File(bookDir + "chaporder.dat");
            if (!orderFile.exists()) {
                orderFile = new File(PathConfig.getCacheSubDir(bookId) + "chaporder.dat");
            }
            if (orderFile.exists()) {
                info = MangaInfo2.loadFromFile(orderFile.getPath());
            }
        }
        if (info == null || info.chapterLinks == null) {
            String userToken = null;
            UserManager userManager = UserManager.getInstance();
            if (userManager.isLoginValid()) {
                userToken = userManager.getUser().getToken();
            }
            info = new MangaApi().getComicDetail(bookId, 0, "", "", userToken);
            if (info != null && info.chapterLinks != null) {
                MangaInfo2.saveChapterOrder(bookId, false, info);
            }
        }
        if (info == null || info.chapterLinks == null) {
            return null;
        }
        int[] ids = new int[info.chapterLinks.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = info.chapterLinks[i].chapterId;
        }
        orders.add(new ChapterOrder(bookId, ids));
        return ids;
    }
}
