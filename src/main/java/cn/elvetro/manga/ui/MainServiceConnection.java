package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elvetro.manga.service.ServiceBinder;

/**
 * Hands the download service to the main tab host once the main service is bound.
 */
class MainServiceConnection implements ServiceConnection {
    final ActivityMain activity;

    MainServiceConnection(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        if (binder != null) {
            activity.serviceBinder = binder.getDataService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        release();
    }

    void release() {
        activity.serviceBinder = null;
    }
}
