package cn.elvetro.manga.service;

/**
 * Listener of the chapter downloads of one manga, for the detail screen: the status and progress
 * of each chapter.
 */
public interface DownloadListener {
    void onDownloadInfo(int mangaId, int chapterId, long downloaded, long total, int imgCursor, int imgTotal);

    void onDownloadStatusChanged(int mangaId, int chapterId, int status);

    void onDownloadProgress(int mangaId, int progress);
}
