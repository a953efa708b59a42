package cn.elvetro.manga.ui;

/**
 * Shows a manga's download progress (in percent) on the download list screen, on the UI thread.
 */
class UiProgressRunnable implements Runnable {
    final ActivityDownload activity;
    final int mangaId;
    final int progress;

    UiProgressRunnable(ActivityDownload activity, int mangaId, int progress) {
        this.activity = activity;
        this.mangaId = mangaId;
        this.progress = progress;
    }

    @Override
    public void run() {
        activity.updateProgress(mangaId, progress, 100);
    }
}
