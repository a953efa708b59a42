/*
 * Bound Android service that creates one instance of each background module, starts or attaches
 * them in onCreate and shuts them down in onDestroy. Clients bind and receive LocalBinder, which
 * returns each module typed by an interface. The binder's release method starts a cache clean with
 * the caller's silent flag.
 */
package cn.elvetro.manga.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ServiceMain extends Service {
	
	private final IBinder binder = new LocalBinder();
	
	private final DownloadManager dataService = new DownloadManager();
	private final PeriodicTaskService downloadService = new PeriodicTaskService();
	private final CacheCleaner cacheService = new CacheCleaner();
	private final AppDownloadService notifyService = new AppDownloadService();
	private final ArticlePublisher readerService = new ArticlePublisher();
	private final TaskScheduler syncService = new TaskScheduler();
	private final AdCleaner updateService = new AdCleaner();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onStart(Intent intent, int startId) { }
	
	@Override
	public void onCreate() {
		// Modules get the service as their context here, before any client can ask for them
		// through the binder.
		dataService.initialize(this);
		readerService.init(this);
		
		downloadService.start(this);
		
		cacheService.attachContext(this);
		updateService.attach(this);
	}

	@Override
	public void onDestroy() {
		downloadService.stop();
		// The download task is stopped before the manager is released.
		dataService.stopTask(0);
		dataService.release();
		
		readerService.queue.cancelProgressNotification();
		notifyService.shutdown();
		syncService.cancelAll();
	}
	
    /**
     * In-process binder: clients cast it to ServiceBinder or ServiceClient and get the module
     * objects themselves, not remote proxies.
     */
    class LocalBinder extends Binder implements ServiceBinder, ServiceClient {

    	@Override
		public DownloadService getDataService() {
			return dataService;
		}

		@Override
		public DraftSync getReaderService() {
			return readerService;
		}

		@Override
		public CacheCleaning getCacheService() {
			return cacheService;
		}

		@Override
		public ServiceModule getNotifyService() {
			return notifyService;
		}

		@Override
		public ServiceModule getUpdateService() {
			return updateService;
		}

        @Override
        public SchedulerApi getSyncService() {
            return syncService;
        }

        // 阅读器退出时清理它读过的页面缓存
        @Override
        public void release(boolean silent) {
            // A non-silent call clears all chapter caches and image caches; a silent one runs at
            // most once per the daily check in CacheCleaner.
            cacheService.startClean(silent);
        }
    }
}
