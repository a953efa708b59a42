package cn.elvetro.manga.ui;

import cn.elvetro.manga.service.ServiceCallback;

/**
 * The main tab host's listener on the main service; the host does not act on its events.
 */
class ServiceEventHandler implements ServiceCallback {
    final ActivityMain activity;

    ServiceEventHandler(ActivityMain activity) {
        this.activity = activity;
    }
}
