package cn.elvetro.manga.logic;

import android.content.Context;

import java.io.File;

/**
 * Whether a chapter is downloaded (DownloadInfoDb) with its files present.
 */
public class LocalChapterIndex {
    private static LocalChapterIndex instance = new LocalChapterIndex();

    private Context context;

    public static LocalChapterIndex getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        DownloadInfoDb.getInstance().isReady();
    }

    public boolean isDownloaded(int mangaId, int chapterId) {
        DownloadInfoDb.DownloadInfo info = DownloadInfoDb.getInstance().getInfo(mangaId, chapterId);
        return info != null && info.relaPath.length() > 0 && new File(info.relaPath).exists();
    }

    public void release() {
        context = null;
    }
}
