package cn.elvetro.manga.service;

/**
 * Listener of the main service's download work, for the screens that show it: the detail screen
 * hears of its chapters, the download list of whole mangas. A screen overrides the events it shows.
 */
public interface ServiceCallback {
    default void onChapterProgress(int mangaId, int chapterId) {
    }

    default void onChapterUpdate(int mangaId, int chapterId, int jpgCount) {
    }

    default void onDownloadProgress(int mangaId, int chapterId, long downloadedBytes, long jpgCount, int status) {
    }

    default void onProgress(int mangaId, int status) {
    }

    default void onStatus(int mangaId, int status, int reason) {
    }

    default void onSpeed(int taskId, int bytesPerSecond, long downloaded, long total, int pendingTasks, int finishedFiles) {
    }

    default void onFinished(int taskId, int status) {
    }
}
