package cn.elvetro.manga.ui;

/**
 * Shows a chapter download's progress on the detail screen's chapter grid, on the UI thread.
 */
class DownloadProgressRunnable implements Runnable {
    ActivityDetail detail;
    ActivityDetail2 detail2;
    int progress;
    int chapterId;
    long jpgCount;
    long downloadedBytes;

    DownloadProgressRunnable(ActivityDetail activity, int progress) {
        this.detail = activity;
        this.progress = progress;
    }

    DownloadProgressRunnable(ActivityDetail2 activity, int chapterId, long jpgCount, long downloadedBytes) {
        this.detail2 = activity;
        this.chapterId = chapterId;
        this.jpgCount = jpgCount;
        this.downloadedBytes = downloadedBytes;
    }

    @Override
    public void run() {
        if (detail != null) {
            if (detail.gridView != null) {
                detail.gridView.refreshAdapter();
            }
        } else if (detail2.gridView != null) {
            // State 1: the chapter is downloading.
            detail2.gridView.updateChapterState(chapterId, 1, (int) downloadedBytes, (int) jpgCount);
        }
    }
}
