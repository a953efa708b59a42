package cn.elvetro.manga.ui;

/**
 * Runs on the UI thread when a download changes state: the app rows take their states from the
 * download service again.
 */
class DownloadProgressTask implements Runnable {
    final ActivityRelatedRecom activity;

    DownloadProgressTask(ActivityRelatedRecom activity, String fileName, int progress) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshAppStatus();
    }
}
