package cn.elvetro.manga.ui;

/**
 * One manga on the download list screen: its status (an index of ActivityDownload.statusTextIds),
 * the state text shown for it and its download progress.
 */
class DownloadItem {
    final ActivityDownload activity;
    final int mangaId;
    final String title;
    int status;
    String stateText = "";
    int downloaded;
    int total;

    DownloadItem(ActivityDownload activity, int mangaId, String title, int status) {
        this.activity = activity;
        this.mangaId = mangaId;
        this.title = title;
        setStatus(status);
    }

    void setStatus(int status) {
        this.status = status;
        if (status >= 0 && status < ActivityDownload.statusTextIds.length) {
            stateText = activity.getString(ActivityDownload.statusTextIds[status]);
        }
    }

    void setProgress(int downloaded, int total) {
        this.downloaded = downloaded;
        this.total = total;
        stateText = downloaded + "/" + total;
        activity.refreshItemView(this);
    }

    /**
     * Finished (1) and complete (6) manga keep their status; any other shows as stopped.
     */
    void pause() {
        if (status != 1 && status != 6) {
            setStatus(5);
            activity.refreshItemView(this);
        }
    }
}
