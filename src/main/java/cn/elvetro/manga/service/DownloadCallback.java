package cn.elvetro.manga.service;

/**
 * Listener of DownloadManager's chapter downloads.
 */
public interface DownloadCallback {
    void onDownloadStart(int bookId, int chapterId);

    void onDownloadFinish(int bookId, int chapterId, int errCode);

    void onDownloadProgress(int bookId, int chapterId, long downloadedCount, long fileSize, int bDown, int errCode);
}
