package cn.elvetro.manga.service;

/**
 * What ServiceMain's binder hands to bound clients: the modules the service created.
 */
public interface ServiceBinder {
    DownloadService getDataService();

    DraftSync getReaderService();

    CacheCleaning getCacheService();

    ServiceModule getNotifyService();

    ServiceModule getUpdateService();

    SchedulerApi getSyncService();
}
