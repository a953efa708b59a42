package cn.elvetro.manga.ui;

/**
 * Records, on the UI thread, a chapter's new download status and redraws the chapter grid.
 */
class DownloadStatusRunnable implements Runnable {
    final ActivityDetail activity;
    final int status;
    final int chapterId;

    DownloadStatusRunnable(ActivityDetail activity, int status, int chapterId) {
        this.activity = activity;
        this.status = status;
        this.chapterId = chapterId;
    }

    @Override
    public void run() {
        activity.chapterStatusMap.put(chapterId, status);
        if (activity.gridView != null) {
            activity.gridView.refreshAdapter();
        }
    }
}
