package cn.elvetro.manga.service;

/**
 * Listener of AppDownloadService. onDownloadProgress returns false to stop the download.
 */
public interface DownloadListener2 {
    void onDownloadStarted(String url);

    boolean onDownloadProgress(String url, int downloadedSize, int totalSize);

    void onDownloadFinished(String url, int result);
}
