package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elvetro.manga.service.ServiceBinder;

/**
 * Hands the download service to the detail screen once it is bound, and reads the chapter states
 * from it.
 */
class ServiceConnectionImpl implements ServiceConnection {
    final ActivityDetail2 activity;

    ServiceConnectionImpl(ActivityDetail2 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        if (binder != null) {
            activity.service = binder.getDataService();
            activity.loadComments();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        release();
    }

    void release() {
        activity.service = null;
    }
}
