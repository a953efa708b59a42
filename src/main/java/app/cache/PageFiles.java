/*
 * Resolves one page of a chapter to a local file. The chapter index from ChapterIndexLoader gives
 * the page URL, and the URL's MD5 plus its extension names a file under PathConfig.getLogoDir().
 * getPageFile returns that file if it is present and otherwise downloads it, unless only
 * downloaded books are wanted.
 */
package app.cache;

import android.text.TextUtils;

import app.support2.FileUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.PathConfig;

import java.io.File;

public class PageFiles {

    /**
     * The holder class creates the single instance on first use of Holder.
     */
    static class Holder {
        static PageFiles instance = new PageFiles();
    }

    private PageFiles() {
    }

    public String getPageFilePath(int comicId, int chapterId, int pageIndex, int forceLanguage, CacheTask ctx) {
        ComicPages keys = ChapterIndexLoader.instance().loadIndex(comicId, chapterId, forceLanguage, ctx);
        ComicPages.ControlPic pic = keys == null ? null : keys.getControlPic(pageIndex);
        if (pic == null || TextUtils.isEmpty(pic.url)) {
            return null;
        }

        String pathPart = BukaUtils.md5(pic.url);

        //获取文件扩展名
        String ext = "";
        String url = pic.url;
        if (!TextUtils.isEmpty(url)) {
            // The extension is the text after the last dot when some text follows it, e.g.
            // ".../p/1.jpg" gives "jpg"; a trailing dot gives no extension.
            int dotIdx = url.lastIndexOf(".");
            if (dotIdx != -1 && dotIdx < url.length() - 1) {
                ext = url.substring(dotIdx + 1, url.length());
            }
        }

        String path = PathConfig.getLogoDir() + pathPart;
        if (!TextUtils.isEmpty(ext)) {
            path = path + "." + ext;
        }

        return path;
    }

    public File getPageFile(int comicId, int chapterId, int pageIndex, int forceLanguage, boolean onlyDownloadedBook, CacheTask ctx) {
        ComicPages keys = ChapterIndexLoader.instance().loadIndex(comicId, chapterId, forceLanguage, ctx);
        if (keys == null) {
            return null;
        }

        ComicPages.ControlPic pic = keys.getControlPic(pageIndex);
        if (pic == null) {
            return null;
        }

        boolean hasDownload = false;
        String path = getPageFilePath(comicId, chapterId, pageIndex, forceLanguage, ctx);

        if (!FileUtil.isPathValid(path)) {
            if (onlyDownloadedBook) {
                return null;
            }

            // Downloads run one at a time per instance, and the index is reloaded inside the lock
            // before the URL is used.
            synchronized (this) {
                keys = ChapterIndexLoader.instance().loadIndex(comicId, chapterId, forceLanguage, ctx);

                pic = keys == null ? null : keys.getControlPic(pageIndex);
                if (pic == null || TextUtils.isEmpty(pic.url)) {
                    return null;
                }

                String target = getPageFilePath(comicId, chapterId, pageIndex, forceLanguage, ctx);

                FileUtil.ensureParentDirs(target);

                // download
                int nRet = FileUtil.downloadFileWithoutListener(pic.url, target, true, null);
                // Only a zero status from the download counts as success.
                hasDownload = nRet == 0;
            }

            if (!hasDownload) {
                return null;
            }
        }

        // The returned File uses the path computed before the download, which names the same
        // target.
        return new File(path);
    }
}
