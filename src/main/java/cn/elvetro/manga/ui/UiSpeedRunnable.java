package cn.elvetro.manga.ui;

/**
 * Shows the bytes downloaded so far for a manga on the download list screen, on the UI thread.
 */
class UiSpeedRunnable implements Runnable {
    final ActivityDownload activity;
    final long total;
    final long downloaded;
    final int mangaId;
    final int bytesPerSecond;
    final int pendingTasks;

    UiSpeedRunnable(ActivityDownload activity, long total, long downloaded, int mangaId,
            int bytesPerSecond, int pendingTasks) {
        this.activity = activity;
        this.total = total;
        this.downloaded = downloaded;
        this.mangaId = mangaId;
        this.bytesPerSecond = bytesPerSecond;
        this.pendingTasks = pendingTasks;
    }

    @Override
    public void run() {
        // Sizes are shown in kilobytes.
        activity.updateProgress(mangaId, (int) (downloaded / 1024), (int) (total / 1024));
    }
}
