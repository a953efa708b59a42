/*
 * Downloads one chapter's pages into its volume directory for offline reading, and sends simple
 * usage events. downloadPages first calls prepareIndex to fetch the chapter index, which may
 * switch the shared PathConfig.currentIndexUrl to another server. It then parses the index with
 * PageLoader and copies or downloads each page in order, reporting progress through the
 * DownloadManager passed in as the task handle. The integer return codes are the contract with
 * callers: 0 means success and the other values mark where the run stopped.
 */
package cn.elvetro.manga.service;

import app.cache.PageIndex;
import app.cache.PageInfo;
import app.cache.PageLoader;
import app.cache.VolumeUtil;
import cn.elvetro.manga.md.task.TaskExecutor;
import app.support2.FileUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.AppConstants;
import cn.elvetro.manga.logic.PathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChapterDownloader {

    /**
     * Fetches the index into indexPath and folds the outcome into 0 (ready) or 3 (failed). For
     * example, if the current server yields 2 and the next listed server yields 1, the loop stops
     * there, currentIndexUrl stays on that server for later calls, and the method returns 0.
     */
    public static int prepareIndex(int bookId, int chapterId, String indexPath, int variant) {
        int checkIndexFile = checkIndexFile(buildIndexUrl(bookId, chapterId, variant), indexPath);
        // Other servers are tried only when the network state is nonzero and the failure code is 2
        // or 3. Any other failure code returns 3 at once.
        if ((checkIndexFile != 0 && checkIndexFile != 1)
                && AccountManager2.getInstance().getNetworkState() != 0
                && (checkIndexFile == 2 || checkIndexFile == 3)) {
            // Try the other index servers until one of them succeeds
            String indexUrl = PathConfig.getIndexUrl();
            for (String url : PathConfig.indexUrls) {
                // The current server was already tried above, so it is skipped.
                if (!url.equals(indexUrl)) {
                    synchronized (PathConfig.currentIndexUrl) {
                        PathConfig.currentIndexUrl = url;
                    }
                    // The URL must be rebuilt because buildIndexUrl reads the server that was just
                    // switched in.
                    checkIndexFile = checkIndexFile(buildIndexUrl(bookId, chapterId, variant), indexPath);
                    if (checkIndexFile == 0 || checkIndexFile == 1) {
                        break;
                    }
                }
            }
        }
        return (checkIndexFile == 0 || checkIndexFile == 1) ? 0 : 3;
    }

    /**
     * Every event path runs through here. It wraps the id and event tag in an AppStatReporter and
     * hands it to TaskExecutor.
     */
    static void postEvent(int id, String event) {
        TaskExecutor.execute(new AppStatReporter(id, event));
    }

    public static void notifyViewing(int id) {
        postEvent(id, "view");
    }

    public static void notifyDownloading(int id) {
        postEvent(id, "download");
    }

    public static void notifyDownloaded(int id) {
        postEvent(id, "downloaded");
    }

    private static String buildIndexUrl(int bookId, int chapterId, int variant) {
        // The arguments are positional and must match the order of the placeholders in the
        // template. The hash is the lowercase MD5 of "bookId,chapterId,buka index error", so book
        // 12, chapter 34 hashes "12,34,buka index error".
        return String.format(PathConfig.getIndexUrlWithParams(), Integer.valueOf(bookId), Integer.valueOf(chapterId),
                BukaUtils.md5(String.format("%d,%d,%s", Integer.valueOf(bookId), Integer.valueOf(chapterId), "buka index error")).toLowerCase(),
                "ad", Integer.valueOf(-1), Integer.valueOf(variant),
                Integer.valueOf(AppInfo.getVersionCode()));
    }

    public static void startInstallCheck(int id, String packageName) {
        postEvent(id, "install");
        // The install event is posted before the waiter is started.
        new PackageInstallWaiter("checkNameIsInstall", id, packageName).start();
    }

    public static int checkIndexFile(String url, String path) {
        // Codes 0 and 1 are success. A result of 2 or 3 on a nonzero network state gets exactly
        // one retry, and the retry's code is returned as is.
        int download = FileUtil.downloadFileWithoutListener(url, path, true, null);
        return (download == 0 || download == 1 || AccountManager2.getInstance().getNetworkState() == 0 || !(download == 2 || download == 3))
                ? download
                : FileUtil.downloadFileWithoutListener(url, path, true, null);
    }

    /**
     * Returns 1 when there is no volume directory and 3 when the index is missing or has no pages.
     * It returns 5 when notifyProgress refuses to continue, 4 when a page fails, and 0 when every
     * page is stored. taskHandle must be a DownloadManager or the casts throw.
     */
    public static int downloadPages(int bookId, int chapterId, long continueFromPos, TaskHandle taskHandle,
            FileUtil.DownloadSession downloadSession, int variant) {
        String volumeDir = PathConfig.getDownloadVolumeDir(bookId, chapterId);
        if (volumeDir.equals("")) {
            return 1;
        }
        int status = prepareIndex(bookId, chapterId, volumeDir + "index2.dat", variant);
        // The index is parsed only after prepareIndex succeeds; otherwise loadEntry stays null and
        // the method returns 3.
        PageIndex loadEntry = status == 0 ? PageLoader.loadEntry(bookId, chapterId, volumeDir + "index2.dat") : null;
        if (loadEntry == null || loadEntry.pages == null || loadEntry.pages.length < 1) {
            return 3;
        }
        PageInfo[] pageInfoArr = loadEntry.pages;
        int length = pageInfoArr.length;
        // At this point status still holds the index result, and the total page count is reported
        // before any page is fetched.
        if (!((DownloadManager) taskHandle).notifyProgress(bookId, chapterId, 0L, length, 1, status, true)) {
            return 5;
        }
        String[] names = loadEntry.names;
        // Resumes at continueFromPos, with negative values clamped to 0. With 10 pages and a
        // position of 3, pages 3 to 9 are handled and the first report is 4 of 10.
        for (int pageIndex = (int) Math.max(0L, continueFromPos); pageIndex < length; pageIndex++) {
            String pagePath = volumeDir + pageInfoArr[pageIndex].path + ".view";
            String cachedPath = String.format("%s%s.view", PathConfig.getCacheChapterDir(bookId, chapterId, variant), pageInfoArr[pageIndex].path);
            boolean copied = false;
            // A missing cache file throws FileNotFoundException, which is an IOException, so
            // copied stays false and the page is downloaded instead.
            if (FileUtil.ensureParentDirs(pagePath)) {
                // Reuse the page from the reading cache instead of downloading it again
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(cachedPath);
                    output = new FileOutputStream(pagePath);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    copied = true;
                } catch (IOException e) {
                    copied = false;
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
            boolean downloaded;
            if (!copied) {
                // Makes at most two attempts and stops early on 0, 1 or 5. Only 0 and 1 continue
                // below, so a 5 or a second failure ends the run with 4.
                for (int attempt = 0; attempt < 2; attempt++) {
                    long currentTimeMillis = System.currentTimeMillis();
                    status = VolumeUtil.downloadPages(bookId, chapterId, pagePath, pageInfoArr[pageIndex], names, downloadSession);
                    long currentTimeMillis2 = System.currentTimeMillis();
                    if (status == 0) {
                        File file = new File(pagePath);
                        if (file.exists()) {
                            file.length();
                        }
                    }
                    if (status == 1 || status == 0 || status == 5) {
                        break;
                    }
                }
                downloaded = true;
            } else {
                // A page copied from the cache counts as success and skips the throttling pause.
                status = 0;
                downloaded = false;
            }
            if (status == 0 || status == 1) {
                if (!((DownloadManager) taskHandle).notifyProgress(bookId, chapterId, pageIndex + 1, length, 1, status, true)) {
                    return 5;
                }
                if (downloaded) {
                    try {
                        // Only network downloads are throttled, sleeping for AppConstants.limit
                        // milliseconds. An interrupt simply cuts the pause short.
                        Thread.sleep(AppConstants.getInstance().limit);
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                return 4;
            }
        }
        return 0;
    }
}
