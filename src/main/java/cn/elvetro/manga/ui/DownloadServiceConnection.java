package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.ServiceBinder;

/**
 * Hands the app download service to the related-recommendations screen once it is bound, lets the
 * screen hear of its downloads, and reads the app rows' states from it.
 */
class DownloadServiceConnection implements ServiceConnection {
    final ActivityRelatedRecom activity;

    DownloadServiceConnection(ActivityRelatedRecom activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.downloadService = (AppDownloadService) binder.getNotifyService();
        activity.downloadService.addListener(activity);
        activity.refreshAppStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        detach();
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
