package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elvetro.manga.service.ServiceBinder;

/**
 * Hands the download service to the detail screen once it is bound.
 */
class DetailServiceConnection implements ServiceConnection {
    final ActivityDetail activity;

    DetailServiceConnection(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        if (binder != null) {
            activity.downloadService = binder.getDataService();
            if (activity.gridView != null) {
                activity.gridView.refreshAdapter();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        release();
    }

    void release() {
        activity.downloadService = null;
    }
}
