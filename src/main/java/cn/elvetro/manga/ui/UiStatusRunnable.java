package cn.elvetro.manga.ui;

/**
 * Shows a manga's new download status on the download list screen, on the UI thread, and updates
 * the start/stop button.
 */
class UiStatusRunnable implements Runnable {
    final ActivityDownload activity;
    final int reason;
    final int mangaId;
    final int status;

    UiStatusRunnable(ActivityDownload activity, int reason, int mangaId, int status) {
        this.activity = activity;
        this.reason = reason;
        this.mangaId = mangaId;
        this.status = status;
    }

    @Override
    public void run() {
        for (Object object : activity.items) {
            DownloadItem item = (DownloadItem) object;
            if (item.mangaId == mangaId) {
                item.setStatus(status);
                activity.refreshItemView(item);
            }
        }
        activity.refreshButtons();
    }
}
