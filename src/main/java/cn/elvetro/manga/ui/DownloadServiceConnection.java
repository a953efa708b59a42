package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.ServiceBinder;

/**
 * Hands the app download service to the related-recommendations screen once it is bound, lets the
 * screen hear of its downloads, and reads the app rows' states from it. For the download list
 * screen, it hands over the chapter download service and has the list read its tasks.
 */
class DownloadServiceConnection implements ServiceConnection {
    final ActivityRelatedRecom activity;
    final ActivityDownload downloadList;

    DownloadServiceConnection(ActivityRelatedRecom activity) {
        this.activity = activity;
        this.downloadList = null;
    }

    DownloadServiceConnection(ActivityDownload downloadList) {
        this.activity = null;
        this.downloadList = downloadList;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        if (downloadList != null) {
            downloadList.downloadService = binder.getDataService();
            downloadList.reload();
            return;
        }
        activity.downloadService = (AppDownloadService) binder.getNotifyService();
        activity.downloadService.addListener(activity);
        activity.refreshAppStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (downloadList != null) {
            release();
            return;
        }
        detach();
    }

    void release() {
        downloadList.downloadService = null;
    }

    /**
     * Stops the service calling back into the screen.
     */
    void detach() {
        if (activity.downloadService != null) {
            activity.downloadService.removeListener(activity);
            activity.downloadService = null;
        }
    }
}
