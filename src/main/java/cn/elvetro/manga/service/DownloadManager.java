/*
 * Queues manga chapter downloads, runs them on a worker task and keeps each chapter's row in
 * DownloadInfoDb in step. Add, resume, retry, pause and stop requests change the in-memory queue
 * (taskCache) and the rows. When no worker is running, a DownloadWorker starts and polls the queue
 * until it is empty. For each task the worker marks the row started, checks canDownload, fetches
 * pages through downloadPages and downloadFile, then removes the task and records the result
 * status. initialize must run before any task, because the worker and the notification use its
 * context.
 */
package cn.elvetro.manga.service;

import android.content.Context;
import android.os.PowerManager;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChapterListResult4;
import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.ErrorReporter;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.model.notification.NotificationSender;
import cn.elvetro.manga.ui.UiSettings;

import app.support2.FileUtil;
import app.support2.LuaRunner;
import app.support2.ThreadPoolTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.zip.CRC32;

/**
 * 漫画下载管理服务实现
 */
public class DownloadManager implements DownloadService,TaskHandle
{
	/**
	 * Handed to every ChapterDownloader.downloadPages call.
	 */
	private ErrorReporter serverPicker;

	Context appContext;

	private NotificationSender mNotifyBarModel;
	
	/**
	 * Every access in this class locks this set.
	 */
	private Set<DownloadCallback> listeners;
	
	DownloadInfoDb database;
	/**
	 * In-memory task queue, and also the lock that pauseTask, canDownload and isChapterQueued hold
	 * while reading entries.
	 */
	protected StateHandler taskCache;

	private TaskDispatcher dispatcher;

	/**
	 * Counts DownloadWorker instances between onPreExecute and onPostExecute. A new worker is
	 * started only while it is below 1.
	 */
	private int runningCount = 0;

	/**
	 * canDownload sets this to 4 when the network is below the configured download mode and to 3
	 * when there is none. updateStatus ranks it above database states.
	 */
	int lastStatus;

	/**
	 * 下载服务管理初始化
	 **/
	public DownloadManager()
	{
		new HashMap<>();
		new Timer();
		lastStatus = 0;
		database = DownloadInfoDb.getInstance();
		taskCache = new StateHandler();
		
		appContext = null;
		serverPicker = new ErrorReporter();
		listeners = new HashSet<DownloadCallback>();
		dispatcher = new TaskDispatcher();
	}

	/**
	 * 释放下载管理资源
	 */
	void release()
	{
		synchronized (database){

		}
		mNotifyBarModel = null;
	}

	/**
	 * 初始化下载管理,在使用对象之前先调用初始化
	 */
	boolean initialize(Context context)
	{
		appContext = context.getApplicationContext();
		mNotifyBarModel = new NotificationSender.NotificationFactory(appContext).mangaDownload();
		
		database.isReady();

		// Rows left at status 2 or 1 by an earlier run have no worker now, so both are set to 4, a
		// status that resumeTask and retryAll accept for queuing again.
		DownloadInfoDb.DownloadInfo[] downloadInfo = database.getByStatus(2);

		if(downloadInfo != null){
			for (int i = 0; i < downloadInfo.length; i++)
			{
				database.updateStatus(downloadInfo[i].mid,
									           downloadInfo[i].cid,
									           4);
			}
		}

		downloadInfo = database.getByStatus(1);
		if(downloadInfo != null){
			for (int i = 0; i <  downloadInfo.length; i++)
			{
				database.updateStatus(downloadInfo[i].mid,
						 downloadInfo[i].cid,
						 4);
			}
		}

		return true;
	}

	/**
	 * 添加章节下载任务并写入数据库
	 * @param bookId  漫画id
	 * @param bookName 漫画名称
	 * @param chapterId 章节id
	 * @param chapterName 章节名称
	 * @param uri 章节下载地址，为空时使用默认地址
	 * @return 成功返回true
	 */
	public boolean addTask(int bookId, int chapterId,String bookName, 
					                         String chapterName,String uri,
					                         int fileSize, int retryCount)
	{
		// A chapter that already has a row counts as a duplicate and is rejected before anything
		// is queued.
		DownloadInfoDb.DownloadInfo dInfo = database.getInfo(bookId, chapterId);

		if(dInfo != null){
			return false;
		}

		if(!addDownloadTask(bookId, chapterId, 0, uri, fileSize,retryCount)){
			return false;
		}

		// The row is written only after queuing succeeds, with status 1 and zero progress.
		boolean bRet = database.insertDownload(bookId, chapterId,
											          0,
											          0,
											          1,
											          bookName,
											          chapterName,
											          fileSize,
											          null,
											          retryCount
															  );

		return bRet;
	}

	/**
	 * 添加章节下载任务
	 * @param bookId  漫画id
	 * @param chapterId  章节id
	 * @param downloadedCount  已经下载的文件大小
	 * @param chapterName  章节下载地址，为空时按默认格式生成
	 * @return 成功返回true
	 */
	private boolean addDownloadTask(int bookId, int chapterId,
			                        int downloadedCount, String chapterName,
			                        int fileSize, int retryCount)
	{
		// The flag is set before the task is queued and is cleared by the worker's onPostExecute.
		synchronized (UiSettings.getInstance())
		{
			UiSettings.enabled = true;
		}
		DownloadTaskInfo tk = new DownloadTaskInfo();
		tk.bookId = bookId;
		tk.chapterId = chapterId;
		tk.downloadedCount = downloadedCount;
		tk.chapterName = chapterName;
		tk.fileSize = fileSize;
		tk.retryCount = retryCount;
		// With no address given, a default is built from bookId and chapterId, with the host
		// number taken as bookId % 10. For example, book 123, chapter 7 uses host 3.
		if (chapterName == null || chapterName.equals("")) {
			final String[] hosts = PathConfig.serverHosts;
			tk.chapterName = String.format(
					"http://%s/pics/%d/%d/",
					String.format("down%d.comics-host.example:8000",bookId % 10),
					bookId, chapterId);
		}
		// If the queue refuses the task, no worker is started.
		if(!taskCache.enqueue(tk)){
			return false;
		}

		//没有下载线程，启动
		if (runningCount < 1)
			new DownloadWorker().executeOnThreadPool(new Void[0]);

		return true;
	}

	public boolean resumeTask(int bookId, int chapterId) {
		// The paused queue entry is resumed before the row is checked, so this happens even when
		// false is returned below.
		taskCache.resumePausedTask(bookId, chapterId);
		final DownloadInfoDb.DownloadInfo info = database.getInfo(bookId, chapterId);
		if (info == null)
			return false;

		final int state = info.status;
		if (state != 4
				&& state != 5)
			return false;

		// The row's resType, pos and cate are reused as retry count, start offset and fileSize.
		// The empty address makes addDownloadTask build the default one.
		final int retryCount = info.resType;
		if (!addDownloadTask(bookId, chapterId,
				            info.pos,
				            "",
				            info.cate, 
				            retryCount
				            ))
		{
			return false;
		}

		return database.updateStatus(bookId, chapterId,
				                       1);
	}


	public void addListener(DownloadCallback l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	public void removeListener(DownloadCallback l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * Stops the download task and releases the manager, as the service does when it ends.
	 */
	public void shutdown() {
		stopTask(0);
		release();
	}

	public boolean removeBook(int bookId) {
		final boolean dbOk = database.deleteByMid(bookId);
		taskCache.removeByBookId(bookId);
		return dbOk;
	}

	public boolean removeChapter(int bookId, int chapterId) {
		final boolean dbOk = database.deleteByMidAndCid(bookId, chapterId);
		taskCache.removeMatching(bookId, chapterId);
		return dbOk;
	}

	public synchronized boolean hasPendingTasks() {
		if (taskCache == null)
			return false;
		return taskCache.hasActiveTasks();
	}

	/**
	 * A chapterId of 0 asks whether the queue holds anything at all. Otherwise an entry is looked
	 * up and copied while taskCache is locked.
	 */
	public boolean isChapterQueued(int chapterId) {
		boolean hasTask = false;
		if (chapterId == 0)
			hasTask = (0 != taskCache.size());
		else {
			DownloadTaskEntry taskInf = null;
			synchronized (taskCache)
			{
				final DownloadTaskEntry task = taskCache.findByBookId(chapterId);
				if (task != null)
					taskInf = task.copy();
			}
			hasTask = (taskInf != null);
		}
		return hasTask;
	}

	/**
	 * Sets the row to 2 and resends the notification with extra reset to 0; updateStatus sets
	 * extra again when the last worker ends.
	 */
	public void onPageStart(int bookId, int chapterId) {
		database.updateStatus(bookId, chapterId,
				2);
				
		if(mNotifyBarModel != null){
			mNotifyBarModel.getData().extra = 0;
			mNotifyBarModel.send();
		}
		
		synchronized (listeners) {
			for(DownloadCallback l : listeners){
				l.onDownloadStart(bookId, chapterId);
			}
		}
	}

	public void onPageFinish(int bookId, int chapterId, int errCode) {

		// Result codes map to row statuses: 0 gives 3, 5 gives 4, and any other code gives 5. Rows
		// at 4 or 5 can later be resumed or retried.
		if(errCode == 0){
			database.updateStatus(bookId, chapterId, 3);
		}else if(errCode == 5){
			database.updateStatus(bookId, chapterId, 4);
		} else {
			database.updateStatus(bookId, chapterId, 5);
		}

		synchronized (listeners) {
			for(DownloadCallback l : listeners){
				l.onDownloadFinish(bookId, chapterId, errCode);
			}
		}
	}

	public boolean notifyProgress(int bookId, int chapterId, 
			                         long downloadedCount, long fileSize, 
			                         int bDown, int errCode, boolean bUpdate) {

		// Progress is saved even when the task may no longer run. The return value then reports
		// whether it may continue.
		if(bUpdate){
			database.updateProgress(bookId, chapterId, 
					                         downloadedCount, fileSize, 
					                         bDown, null);
		}

		if(canDownload(bookId, chapterId) == false) {
			return false;
		}

		// A zero count still returns true but sends no listener event.
		if (downloadedCount == 0)
			return true;
		
		synchronized (listeners) {
			for(DownloadCallback l : listeners){
				l.onDownloadProgress(bookId, chapterId, downloadedCount, fileSize, bDown, errCode); 
			}
		}

		return true;
	}

	public synchronized boolean stopTask(int bookId) {

		// Waiting tasks of the book are dropped and its remaining entries are set to state 4. From
		// then on, canDownload, and with it notifyProgress, return false for them.
		database.markPaused(bookId);
		final boolean requested = taskCache.removeWaiting(bookId);

		this.taskCache.setState(bookId, 4);
		

		return requested;
	}
	
	public synchronized boolean pauseTask(int bookId, int chapterId) {
		boolean found;
		synchronized (taskCache) {
			DownloadTaskEntry searched = taskCache.findTask(bookId, chapterId);
			if (searched == null) {
				found = false;
			} else {
				// State 4 makes canDownload refuse, so a queued chapter is skipped by the worker
				// and a running one gets false from notifyProgress.
				searched.state = 4;
				found = true;
			}
		}
		return found;
	}

	public void queryBooks(int bookId, BookListCallback l) {
		DownloadInfoDb.DownloadInfo[] info ;

		// A bookId of 0 lists every row. The listener gets onFinish on every path, including a
		// null result.
		if (bookId == 0) {
			info = database.queryAll("");
		} else {
			info = database.getInfosByMid(bookId);
		}

		if(info == null) {
			l.onFinish();
			return;
		}


		for (int i = 0; i < info.length; i++)
		{
			l.onBook(info[i].mid, info[i].cid, info[i].pos, info[i].total,
					                info[i].mname, info[i].cname, info[i].status,info[i].cate
					               );
		}

		l.onFinish();
	}


	public void queryAllBooks(BookListCallback l) {
		if (l == null){
			return;
		}

		// Rows come newest first by add time.
		DownloadInfoDb.DownloadInfo[] info = database.queryAll("addtime desc");
		if(info == null){
			l.onFinish();
			return;
		}

		for (int i = 0; i < info.length; i++)
		{
			l.onBook(info[i].mid, info[i].cid, info[i].pos, info[i].total,
					                info[i].mname, info[i].cname, info[i].status,info[i].cate
					              );
		}

		l.onFinish();
	}

	
	public synchronized boolean retryAll(int bookId) {

		DownloadInfoDb.DownloadInfo[] info = null;
		DownloadInfoDb.DownloadInfo[] info2 = null;
		boolean needStartNew = false;
		// Paused entries are resumed first. Then rows at 4 and 5 (for one book, or for all when
		// bookId is 0) are queued again, and each queued row is set back to 1. Returns true if at
		// least one row was queued.
		taskCache.resumePaused(bookId);

		if (bookId == 0) {
			info = database.getByStatus(4);
			info2 = database.getByStatus(5);
		} else {
			info = database.getByMidAndStatus(bookId, 4);
			info2 = database.getByMidAndStatus(bookId, 5);
		}

		int i = 0;
		
		if(info != null && info.length > 0){
			for (i = 0; i < info.length; i++)
			{
				if(addDownloadTask(info[i].mid, info[i].cid,
						                info[i].pos, "", info[i].cate,
						                info[i].resType
						               ))
				{
					database.updateStatus(info[i].mid, info[i].cid,
							                         1);

					needStartNew = true;
				}
			}
		}

		if(info2 != null && info2.length > 0){
			for (i = 0; i < info2.length; i++)
			{
				if(addDownloadTask(info2[i].mid, info2[i].cid,
						                info2[i].pos, "",
						                info2[i].cate, info2[i].resType
						                ))
				{
					database.updateStatus(info2[i].mid, info2[i].cid,
							                         1);
					needStartNew = true;
				}
			}
		}

		return needStartNew;
	}
	
	
	public boolean deleteByName(int id, String oldName) {
		
		return database.updateMangaName(id, oldName);
	}
	
	private boolean canDownload(final int bookId, final int chapterId)
	{
		DownloadTaskEntry taskInf = null;
		synchronized (taskCache)
		{
				final DownloadTaskEntry task = taskCache.findTask(bookId, chapterId);
				if (task != null)
					taskInf = task.copy();
		}

		if(taskInf == null){
			return false;
		}

		// Entries at 4, which pauseTask and stopTask set, and entries at 5 are refused.
		if(taskInf.state == 4 ||
		   taskInf.state == 5){
			return false;
		}

		final int netState = AccountManager2.getInstance().getNetworkState();
		final int downloadNetworkMode =
					AppPrefs.getInstance().getDownloadNetworkMode(appContext);

		// A network level below the configured mode is refused first; for example, level 1 with
		// mode 2 records lastStatus 4. Level 0 reaches the next check only when the mode is 0 or
		// lower.
		if (netState < downloadNetworkMode) {
			lastStatus = 4;
			return false;
		}

		if (netState == 0) {
			lastStatus = 3;
			return false;
		}

		return true;
	}

	/**
	 * Lets the dispatcher reach this manager; StateHandler hands removed tasks to it.
	 */
	class TaskDispatcher extends FileCleanupTask{
		DownloadManager manager() {
			return DownloadManager.this;
		}
	}


	/**
	 * 漫画下载管理工作线程
	 */
	class DownloadWorker extends ThreadPoolTask {

		private PowerManager.WakeLock wakeLock = null;


		@Override
		protected void onPreExecute()
		{
			// 增加下载线程计数
			runningCount++;

			database.isReady();

			// 创建锁屏唤醒
			PowerManager pm = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the worker downloads; onPostExecute
			// releases it.
			wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "MANGADOWN");
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {

			DownloadTaskInfo downloadTask = null;

			while (true)
			{
				// The loop ends only when the queue returns no task, so one worker also drains the
				// tasks queued while it runs.
				downloadTask = taskCache.pollNext();
				if (downloadTask == null) {
					return null;
				}

				onPageStart(downloadTask.bookId, downloadTask.chapterId);

				// 5 is kept when canDownload refuses, so the row ends at status 4 and the chapter
				// can be resumed.
				int errCode = 5;

				if(canDownload(downloadTask.bookId, downloadTask.chapterId)){
					errCode = DownloadManager.downloadPages(
						DownloadManager.this,
						downloadTask.bookId, downloadTask.chapterId,
						downloadTask.downloadedCount,
						downloadTask.chapterName, downloadTask.fileSize,
						downloadTask.retryCount);
				}

				// The task leaves the queue before onPageFinish, so queue lookups made from
				// listeners no longer find it.
				taskCache.removeTask(downloadTask.bookId,
									 downloadTask.chapterId);

				onPageFinish(downloadTask.bookId, downloadTask.chapterId,
							 errCode);
			}
		}

		@Override
		protected void onPostExecute(Object result) {

			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}

			runningCount--;

			// The notification summary is sent only when the last worker ends.
			if (mNotifyBarModel != null && runningCount == 0) {
				updateStatus(); 
				mNotifyBarModel.send(); 
			}

			AppPrefs.getInstance().clearCachedNetworkMode();

			synchronized (database)
			{
			}

			synchronized (UiSettings.getInstance()){
				UiSettings.enabled = false;
			}

			// A task queued after the queue was seen empty still needs a worker.
			if (runningCount == 0 && taskCache.hasActiveTasks()) {
				synchronized (UiSettings.getInstance()){
					UiSettings.enabled = true;
				}
				new DownloadWorker().executeOnThreadPool(new Void[0]);
			}

		}

		/**
		 * Chooses the notification value by priority: first a network problem recorded by
		 * canDownload, then any row at 4, then any row at 5, otherwise 2.
		 */
		private void updateStatus() {
			if (lastStatus == 4)
				mNotifyBarModel.getData().extra = 4;
			else if (lastStatus == 3)
				mNotifyBarModel.getData().extra = 3;
			else if (database.getByStatus(4) != null)
				mNotifyBarModel.getData().extra = 1;
			else if (database.getByStatus(5) != null)
				mNotifyBarModel.getData().extra = 5;
			else
				mNotifyBarModel.getData().extra = 2;
		}

	} // 结束工作线程

	static int downloadPages(DownloadManager mgr, int bookId, int chapterId, long downloadedCount,
			String URI,  int fileSize, int retryCount) {

		final MangaApi apiRequester = new MangaApi();
		// The address list is requested at most twice. If both requests fail, the
		// ChapterDownloader fallback below is used.
		ChapterListResult4 lst = apiRequester.getDownloadUrls(bookId, chapterId,retryCount);
		boolean succ = (lst != null && lst.retCode == 0);
		if (!succ) {
			lst = apiRequester.getDownloadUrls(bookId, chapterId,retryCount);
			succ = (lst != null && lst.retCode == 0);
		}

		if (succ && lst.items != null && lst.items.length > 0)
		{
			int ret = 0;
			int pointChapterIdx = -1;

			// Items whose id equals fileSize are tried first, and the second loop tries the rest,
			// skipping the last such item. Both loops return on 0 or 5; otherwise the last code is
			// returned.
			for (int i = 0; i < lst.items.length; i++)
			{
				if (fileSize == lst.items[i].id) {
					ret = mgr.downloadFile(
							bookId, chapterId, downloadedCount,
							lst.items[i].flags, lst.items[i].name,
							fileSize, lst.items[i].id, lst.items[i].size,
							lst.items[i].index,
							retryCount
							);

					if (ret == 0 || ret == 5) {
						return ret;
					}
					pointChapterIdx = i;
				}
			}

			for (int i = 0; i < lst.items.length; i++) {
				if (pointChapterIdx == i)
					continue;
				ret = mgr.downloadFile(
						bookId, chapterId,
						downloadedCount, lst.items[i].flags,
						lst.items[i].name, fileSize,
						lst.items[i].id, lst.items[i].size,
						lst.items[i].index,
						retryCount);

				if (ret == 0 || ret == 5) {
					return ret;
				}
			}
			return ret;
		}
		// The saved offset is passed on only when fileSize is 1; otherwise the download starts at
		// 0.
		return ChapterDownloader.downloadPages(bookId, chapterId, 
                                        	 (fileSize == 1 ? downloadedCount : 0), 
                                        	  mgr, mgr.serverPicker,retryCount);
	}


	/**
	 * 漫画下载具体逻辑
	 * @param bookId
	 * @param chapterId
	 * @param downloadedCount 文件偏移大小
	 * @param flags
	 * @param url
	 * @param fileType 
	 * @param imgId
	 * @param size 文件CRC32校验值
	 * @param index
	 * @param retryCount
	 * @return 下载结果
	 */
	private int downloadFile(int bookId, int chapterId,
			long downloadedCount, long flags, String url,  int fileType,
			int imgId, long size, int index, int retryCount
			) {
		int rs = 0;

		// imgId 1 hands the chapter to ChapterDownloader instead of the single-file path.
		if (imgId == 1) {
			rs = ChapterDownloader.downloadPages(bookId, chapterId,
					(fileType == 1 ? downloadedCount : 0), this, serverPicker,retryCount);
			return rs;
		} else {

			// The pre-decrement gives two attempts (with counter values 1 and 0). A failure after
			// the transfer started resets the counter to 3, which gives three more attempts (2, 1,
			// 0). Each retry follows a five-second pause.
			int retryDownload = 2;
			while(--retryDownload >= 0)
			{
				boolean resetRetry = false;

				LuaRunner luaEngine = new LuaRunner();
				String realURI = luaEngine.applyLuaFilter(url, index);

				// An empty filtered address returns 10 at once, with no retry.
				if(realURI.equals("")) {
					return 10;
				}

				// The address cut at its first '#' is sent under the header key "refer".
				String refer = url;
				int pos = refer.indexOf('#');
				if (pos >= 0) {
					refer = refer.substring(0, pos);
				}

				String ua = "";
				// nextInt(5) + 1 yields 1 to 5, so the first user agent is picked for 1 and 2, two
				// times in five.
				int ri = new Random().nextInt(5) + 1;
				if (ri < 3) {
					ua = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)";
				} else {
					ua = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.12 (KHTML, like Gecko) Maxthon/3.3.4.4000 Chrome/18.0.966.0 Safari/535.12";
				}

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("refer", refer);
				headers.put("User-Agent", ua);
				headers.put("Accept-Encoding", "gzip,deflate");

				String bookpath = PathConfig.getBookFilePath(bookId, chapterId);
				if(bookpath.equals("")) {
					rs = 1;
				} else {

					ProgressCallback l = new ProgressCallback(bookId, chapterId, downloadedCount,
							flags, this, imgId);

					int errCode =  FileUtil.downloadFileResumable(realURI, bookpath, flags, true,
							l, headers);

					// 5 passes through unchanged. Codes other than 0 and 1 become 10, and 0 or 1
					// go on to the checksum check.
					if(errCode == 5) {
						rs = 5;
					}
					else if(errCode != 0 && errCode != 1){
						rs = 10;
						resetRetry = l.started;
					} else {

						// A missing file leaves the checksum at 0. A read error keeps the CRC of
						// the bytes read so far. Either way the result is compared with size like
						// any other.
						long crcValue = 0L;
						final File f = new File(bookpath);
						if (f.exists()) {
							try {
								BufferedInputStream is = new BufferedInputStream(new FileInputStream(
										f));
								CRC32 crc = new CRC32();
								byte[] buffer = new byte[1024 * 16];
								try {
									int n = 0;
									while ((n = is.read(buffer)) != -1) {
										crc.update(buffer, 0, n);
									}
								} catch (IOException e) {
								}

								final long value = crc.getValue();
								is.close();
								crcValue = value;
							} catch (IOException e) {
							}
						}

						// 文件校验失败
						if (crcValue != size) {

							// 记录失败下载uri到statics
							final ArrayList<NamedValue> params = new ArrayList<NamedValue>();
							// On a mismatch, a "reserror" event is recorded, the file is deleted,
							// and progress is saved with fileSize 0. The method then returns 11 to
							// the retry loop.
							params.add(new KeyValuePair("url", realURI));
							params.add(new KeyValuePair("type", "2"));
							StatsReporter.getInstance().addEvent("reserror", params, 0);

							FileUtil.deletePath(bookpath);

							// 通知下载失败
							notifyProgress(bookId, chapterId, flags, 0,
									imgId, errCode, true);

							rs = 11;
						} else {
							// 通知下载正常
							notifyProgress(bookId, chapterId, flags,
									flags, imgId, errCode, true);
							rs = 0;
						}
					}
				}

				// Only 0 and 5 end the loop early; 1, 10 and 11 are retried.
				if (rs == 0 || rs == 5) {
					return rs;
				}

				// 回调标记为真时重新计算重试次数
				if(resetRetry){
					retryDownload = 3;
				}

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
		}
		return rs;
	}

	class StateHandler extends DownloadQueue
	{

		@Override
		protected void onTaskRemoved(DownloadTaskEntry removed)
		{
			// Only entries removed in state 5 trigger the dispatcher. An unpaused entry queues its
			// chapter. A paused one queues the whole book, as chapter 0, once no other entry for
			// that book remains.
			if (removed.state != 5)
				return;

			if (!removed.isPaused)
				dispatcher.enqueue(new ChapterRef(removed.bookId, removed.chapterId),
									 null);

			else if (taskCache.findByBookId(removed.bookId) == null)
				dispatcher.enqueue(new ChapterRef(removed.bookId, 0),
									 null);
		}
	}
}
