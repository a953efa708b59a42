package cn.elvetro.manga.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.AppUpdatePrefs;
import cn.elvetro.manga.logic.ErrorInfo;
import cn.elvetro.manga.logic.ImageInfo3;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.ReadStatusSyncer;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.SyncState;
import cn.elvetro.manga.logic.TicketDao;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.UserPrefs;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.db.buka.ArticleMessage;
import cn.elvetro.manga.md.db.buka.ArticleMessageManager;
import cn.elvetro.manga.md.model.SplashInfo;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.model.notification.NotificationData;
import cn.elvetro.manga.md.model.notification.NotificationData2;
import cn.elvetro.manga.md.model.notification.NotificationSender;
import cn.elvetro.manga.md.model.notification.Notifier;
import cn.elvetro.manga.md.model.notification.NotificationSender.NotificationFactory;
import cn.elvetro.manga.md.model.values.EmptyValue4;
import cn.elvetro.manga.md.model.values.EmptyValue5;
import cn.elvetro.manga.md.model.values.OneShot;
import cn.elvetro.manga.md.model.values.Toggle;

import app.badge.BadgeCounter;
import app.util.BukaUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs background checks (tickets, server config, manga updates) on a worker thread that wakes on
 * a timer, on screen-on, or on connectivity change.
 */
public class PeriodicTaskService {
	/**
	 * Overwritten by each successful server sync: 1 to 30 from the server becomes that many
	 * minutes, any other value falls back to 30 minutes.
	 */
	private int intervalMillis = 30 * 60 * 1000; // 30min
	/**
	 * Minimum day gap between repeated manga update notifications when nothing new arrived;
	 * replaced by the server's retryLimit after each successful sync.
	 */
	private int maxIntervalDays = 3;

	private Context context = null;
	private NetworkReceiver receiver;

	/**
	 * Elapsed-realtime stamp of the last fully successful run; 0 lets the first wake() pass the
	 * interval check.
	 */
	private long lastRunTime = 0;
	private TaskThread taskThread;
	private boolean running = false;

	/**
	 * Calling start() again re-registers the receiver and only wakes the existing thread instead
	 * of starting a second one.
	 */
	public void start(Context ctx) {
		context = ctx.getApplicationContext();

		new DownloadNotifier(ctx);

		receiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(receiver, filter);

		if (taskThread != null) {
			taskThread.wake();
		} else {
			taskThread = new TaskThread();
			taskThread.start();
		}
	}

	/**
	 * Ends the worker after its current wait; a run already in progress still finishes.
	 */
	public void stop() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}

		if (taskThread != null) {
			taskThread.quit();
		}

		taskThread = null;
	}

	/**
	 * Serialized on the service object; the running flag also drops any re-entrant call made from
	 * the same thread while tasks are executing.
	 */
	static void runTasks(PeriodicTaskService service) {
		synchronized (service) {
			if (service.running) {
				return;
			}
			service.running = true;

			service.checkTickets();

			// Server sync and update check run only when the account manager reports a non-zero
			// state; the ticket check runs regardless.
			if (AccountManager2.getInstance().getState() != 0) {
				// 增加两个事务, 获取服务端配置【主要是通知和库存更新情况】以及检查漫画更新.
				// 只要成功创建任务, 就设置最后运行时间【只要前面任务执行成功】.
				boolean allSuccess = true;
				// Short-circuit: checkUpdateNotify is skipped when syncServerConfig fails, and
				// lastRunTime is left unchanged so the next wake() is not throttled.
				allSuccess = allSuccess && service.syncServerConfig();
				allSuccess = allSuccess && service.checkUpdateNotify();
				if (allSuccess) {
					service.lastRunTime = SystemClock.elapsedRealtime();
				}
			}

			service.running = false;
		}
	}

	/**
	 * Runs at most once per calendar day per user, keyed by "lastticketcheckdate_<uid>".
	 */
	private void checkTickets() {
		if (!UserManager.getInstance().isLoginValid() || VersionType.isFormalVersion()) {
			return;
		}

		int uid = UserManager.getInstance().getUser().getUid();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date nowDate = new Date();
		String sNow = sdf.format(nowDate);

		// A default date in the past guarantees the first check on a new install does not match
		// today.
		String lastRead = "2011-06-01";
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			lastRead = sp.getString("lastticketcheckdate_" + uid, lastRead);
			// An unparsable stored date skips the check entirely instead of running it every time.
			Date lastReadDate = sdf.parse(lastRead);
			if (sNow.equals(sdf.format(lastReadDate))) {
				return;
			}
		} catch (ParseException e) {
			return;
		}

		int expired = 0;
		TicketDao dao = new TicketDao(context);
		// 1 means tickets expire today, 2 means tomorrow; today takes priority so only one
		// notification is sent.
		if (dao.getTicketsForShow(uid, sNow).size() > 0) {
			expired = 1;
		} else {
			// Adds 24 hours to reach tomorrow's date string, e.g. 2 March 23:00 becomes 3 March
			// 23:00.
			nowDate.setTime(nowDate.getTime() + 24 * 60 * 60 * 1000);
			String sTomorrow = sdf.format(nowDate.getTime());
			if (dao.getTicketsForShow(uid, sTomorrow).size() > 0) {
				expired = 2;
			}
		}

		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			SharedPreferences.Editor edit = sp.edit();
			// The date is recorded before notifying, so a failed notification is not retried the
			// same day.
			edit.putString("lastticketcheckdate_" + uid, sNow);
			edit.commit();

			dao.close();
		}

		if (expired > 0) {
			String day = expired == 1 ? "今天" : "明天";
			new NotificationFactory(context).comicShow(day).send();
		}
	}

	private class UpdateInfo {
		int unreadCount = 0;
		boolean hasNew = false;
		String title = "";
		int itemId = 0;
		boolean shouldNotify = false;
	}

	/**
	 * Returns false only when the read-status sync reported nothing to notify about, which keeps
	 * lastRunTime unchanged; disabled notifications or a failed local list load count as success.
	 */
	private boolean checkUpdateNotify() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean bMangaUpdateNotify = preferences.getBoolean("updateNotify", true);
		if (!bMangaUpdateNotify) {
			return true;
		}

		final UpdateInfo info = new UpdateInfo();
		MangaLocalList localList = new MangaLocalList();
		if (!localList.load(context)) {
			return true;
		}
		int ids[] = localList.getMangaIds();
		int unreadCount = localList.getUnreadCount();
		ReadStatusSyncer uploader = new ReadStatusSyncer(context);
		uploader.setListener(new ReadStatusSyncer.SyncListener() {

			@Override
			public void onSyncStart() {
			}

			@Override
			public void onSyncResult(SparseArray<MangaHistoryDao.HistoryRecord> rsts) {
				for (int i = 0; i < rsts.size(); i++) {
					MangaHistoryDao.HistoryRecord rec = rsts.valueAt(i);
					if (rec.hasUpdate) {
						info.unreadCount++;
						// The first record needing upload supplies the title and chapter used by
						// the notification.
						if (info.title.equals("") || info.itemId == 0) {
							info.title = rec.mangaName;
							info.itemId = rec.lastUpdateChapterId;
						}
					}
				}
			}

			@Override
			public void onSyncFinished(int total, int synced, boolean hasUpdate) {
				// Notify when there were no mangas to sync, or when at least one was synced.
				info.shouldNotify = total <= 0 || synced > 0;
			}

			@Override
			public void onBatchSynced(SparseArray<MangaHistoryDao.HistoryRecord> rsts) {
			}
		});
		// The listener fills info synchronously; hasNew is computed right after this call returns.
		uploader.requestSync(ids, true);
		info.hasNew = info.unreadCount > unreadCount;

		if (!info.shouldNotify) {
			return false;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String lastNotifyDate = AppPrefs.getInstance().getLastMangaUpdateNotifyData(context);

		String today = sdf.format(new Date()).toString();
		do {
			// New updates, or nothing unread, bypass the day-interval throttle; with nothing
			// unread no notification is sent below anyway.
			if (info.hasNew || info.unreadCount <= 0) {
				break;
			}

			// 默认间隔三天内
			try {
				Date date = sdf.parse(lastNotifyDate);
				Date today2 = sdf.parse(today);
				// Whole days between the two midnight dates, e.g. 1 June to 4 June gives 3, which
				// is allowed when maxIntervalDays is 3.
				long dayInterval = (today2.getTime() - date.getTime()) / (1000 * 60 * 60 * 24);
				if (dayInterval < maxIntervalDays) {
					return true;
				}
			} catch (ParseException e) {
				// An unparsable last-notify date suppresses the notification.
				return true;
			}
		} while (false);

		if (info.unreadCount > 0) {
			String action = BukaUtils.resolveText(context, "", info.itemId);
			new NotificationFactory(context).mangaUpdate(info.unreadCount, info.title, action).send();

			AppPrefs.getInstance().setLastMangaUpdateNotifyData(context, today);

			EventBus.getDefault().post(new Toggle(true));
		}

		return true;
	}

	/**
	 * Returns true only when the server answered with retCode 0; all preference updates and
	 * notifications below depend on that.
	 */
	private boolean syncServerConfig() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long nowTime = System.currentTimeMillis();
		long lastCpListReportTime = sp.getLong("lastCPListReportingTime", 0);
		int alreadyReport = 0;
		// Tells the server whether the CP app list was already reported during the current UTC day
		// (millis divided by one day).
		if (lastCpListReportTime != 0 && lastCpListReportTime / (1000 * 60 * 60 * 24) == nowTime / (1000 * 60 * 60 * 24)) {
			alreadyReport = 1;
		}

		boolean bSuccess = false;
		int uid = UserManager.getInstance().getUser().getUid();
		MangaApi api = new MangaApi();
		long game_last_open_time = PreferenceManager.getDefaultSharedPreferences(context).getLong("game_last_open_time", 0);
		long goods_last_open_time = PreferenceManager.getDefaultSharedPreferences(context).getLong("goods_last_open_time", 0);
		long last_system_message_id = AppPrefs.getInstance().getLastSystemMessageTime(context);

		SyncState syncState = null;
		if (UserManager.getInstance().isLoginValid()) {
			int lastid = UserPrefs.getDiscoveryFollowNewId(context);
			long lastTime = UserPrefs.getDiscoveryFollowNewTime(context);
			syncState = api.syncNotify(alreadyReport, UserManager.getInstance().getUser().getUserKey(), lastid, lastTime, game_last_open_time, goods_last_open_time, last_system_message_id);
		} else {
			syncState = api.syncNotify(alreadyReport, "", 0, 0, game_last_open_time, goods_last_open_time, last_system_message_id);
		}

		if (syncState != null && syncState.retCode == 0) {
			bSuccess = true;
			// Follow and article state is stored only for a logged-in user.
			if (UserManager.getInstance().isLoginValid()) {
				int followUnread = syncState.mode;
				if (followUnread > 0) {
					EventBus.getDefault().post(new OneShot(true));
				}

				UserPrefs.setDiscoveryFollowUnread(context, followUnread);
				UserPrefs.setDiscoveryArticleLocked(context, syncState.flags);
				UserPrefs.setDiscoveryArticleLockedMessage(context, syncState.text);
			}

			if (syncState.timeoutSeconds >= 1 && syncState.timeoutSeconds <= 30) {
				// The server value is treated as minutes, e.g. 10 gives 600000 ms.
				intervalMillis = syncState.timeoutSeconds * 60 * 1000;
			} else {
				intervalMillis = 30 * 60 * 1000;
			}
			maxIntervalDays = syncState.retryLimit;

			if (UserManager.getInstance().isLoginValid()) {
				if (syncState.type > 0) {
					new NotificationFactory(context).commentReply(syncState.type, syncState.position).send();
				}

				if (syncState.itemCount > 0) {
					new NotificationFactory(context).commentSubReply(syncState.itemCount, syncState.subReplyTime).send();
				}

				if (syncState.errorCode > 0) {
					new NotificationFactory(context).commentLike(syncState.errorCode, syncState.statusCode).send();
				}
			}

			if (!VersionType.isFormalVersion()) {
				// APP的更新检查.
				ImageInfo3[] appUpdateInfos = syncState.chapters;
				if (appUpdateInfos != null && appUpdateInfos.length > 0) {
					for (ImageInfo3 info : appUpdateInfos) {
						if ((BukaUtils.isUpdateAvailable(context, info.packageName, info.versionCode)) && info.versionCode > AppUpdatePrefs.getInstance().getAppVersion(context, info.appId)) {
							new NotificationFactory(context).gameUpdate(info.appId, info.versionCode, info.message).send();
							AppUpdatePrefs.getInstance().saveAppVersion(context, info.appId, info.versionCode);
						}
					}
				}

				ArticleMessage[] downloadItems = syncState.downloadItems;
				if (downloadItems != null && downloadItems.length > 0) {
					for (ArticleMessage msg : downloadItems) {
						// Stamps the current uid on each message before saving, so
						// queryUnread(uid) returns them.
						msg.setUid(uid);
					}
					ArticleMessageManager manager = new ArticleMessageManager();
					manager.saveAll(syncState.downloadItems);
					List<ArticleMessage> unreadItems = manager.queryUnread(uid);
					if (unreadItems.size() > 0) {
						ArticleMessage firstItem = unreadItems.get(0);
						int firstId = firstItem.getAid();
						String firstTitle = firstItem.getTitle();
						int count = 0;
						boolean sameId = true;
						for (ArticleMessage item : unreadItems) {
							count += item.getCount();
							// sameId stays true only when every unread message shares the first
							// message's aid; only then is a title shown.
							sameId = sameId & (firstId == item.getAid());
						}

						if (!TextUtils.isEmpty(firstTitle) && firstTitle.length() > 10) {
							// Titles longer than 10 characters are cut to 10 and followed by an
							// ellipsis.
							firstTitle = firstTitle.substring(0, 10) + "\u2026";
						}

						new NotificationFactory(context).articleMessage(count, sameId ? firstTitle : null).send();
					}

					BadgeCounter.getInstance().reloadPurchaseCount();

				}

				int lastId = syncState.lastId;
				if (lastId > 0) {
					new NotificationFactory(context).newFollower(lastId).send();
				}

				SplashInfo splashInfo = syncState.config;
				if (splashInfo != null) {
					int newId = splashInfo.id;
					int oldId;
					// Splash preferences are read and written under the SplashInfo class lock so
					// readers see a consistent set.
					synchronized (SplashInfo.class) {
						SharedPreferences splashPrefs = context.getSharedPreferences("splash_data", 0);
						oldId = splashPrefs.getInt("splash_id", 0);
						splashPrefs.getLong("splash_starttime", 0L);
						splashPrefs.getLong("splash_endtime", 0L);
						splashPrefs.getInt("splash_duration", 1);
						splashPrefs.getString("splash_picurl", "");
						splashPrefs.getInt("splash_ctrltype", 0);
						splashPrefs.getString("splash_ctrlparam", "");
						splashPrefs.getBoolean("splash_canbeskipped", false);
						splashPrefs.getBoolean("spalsh_hileapplogo", false);
						splashPrefs.getInt("spalsh_redisplayinterval", 0);
						long nowSeconds = System.currentTimeMillis() / 1000L;
					}
					// The stored splash settings are replaced only when the server sends a
					// different id.
					if (newId != oldId) {
						SplashInfo config = syncState.config;
						synchronized (SplashInfo.class) {
							SharedPreferences.Editor editor = context.getSharedPreferences("splash_data", 0).edit();
							editor.putInt("splash_id", config.id);
							editor.putLong("splash_starttime", config.startTime);
							editor.putLong("splash_endtime", config.endTime);
							editor.putInt("splash_duration", config.duration);
							editor.putString("splash_picurl", config.picUrl);
							editor.putInt("splash_ctrltype", config.ctrlType);
							editor.putString("splash_ctrlparam", config.ctrlParam);
							editor.putBoolean("splash_canbeskipped", config.canBeSkipped);
							editor.putBoolean("spalsh_hileapplogo", config.hideAppLogo);
							editor.putInt("spalsh_redisplayinterval", config.redisplayInterval);
							editor.apply();
						}
					}

					String picUrl = syncState.config.picUrl;
					if (!TextUtils.isEmpty(picUrl)) {
						Uri uri = Uri.parse(picUrl);
						// Prefetch into the disk cache only so the splash image is available later
						// without loading it into memory now.
						ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE).build();
						ImagePipeline imagePipeline = Fresco.getImagePipeline();
						imagePipeline.prefetchToDiskCache(imageRequest, null);
					}
				}
			}

			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("game_last_update_time", syncState.startTime).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("game_update_tips", syncState.isNew).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("goods_last_update_time", syncState.endTime).commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("goods_update_tips", syncState.isFinished).commit();

			if (syncState.isFinished) {
				EventBus.getDefault().postSticky(new EmptyValue5());
			}

			if (syncState.isNew) {
				EventBus.getDefault().postSticky(new EmptyValue4());
			}

			AppPrefs.getInstance().getPrefsEditor(context).putBoolean("show_game_tab", syncState.flagA).commit();
			AppPrefs.getInstance().getPrefsEditor(context).putBoolean("gametab1", syncState.enabled).apply();
			AppPrefs.getInstance().getPrefsEditor(context).putBoolean("indexIsMangaFlow", syncState.flagB).apply();
			AppPrefs.getInstance().getPrefsEditor(context).putBoolean("allowBgAd", syncState.visible).apply();

			if (syncState.pageLimit != 0 && syncState.pageOffset != 0) {
				long lastExpireTicketNotificationTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_expire_ticket_notification_time", 0);
				// abs() also lets the notification fire again if the clock moved backwards by a
				// day or more.
				if (Math.abs(lastExpireTicketNotificationTime - nowTime) >= 24 * 60 * 60 * 1000) {
					new NotificationFactory(context).monthlyTicketExpiration(syncState.pageLimit, syncState.pageOffset).send();
					AppPrefs.getInstance().getPrefsEditor(context).putLong("last_expire_ticket_notification_time", nowTime).commit();
				}
			}

			if (syncState.bookOffset != 0) {
				long lastExpireVipNotificationTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("last_expire_vip_notification_time", 0);
				if (Math.abs(lastExpireVipNotificationTime - nowTime) >= 24 * 60 * 60 * 1000) {
					new NotificationFactory(context).vipExpiration(syncState.bookOffset).send();
					AppPrefs.getInstance().getPrefsEditor(context).putLong("last_expire_vip_notification_time", nowTime).commit();
				}
			}

			ErrorInfo[] list = syncState.pictures;
			if (list != null && list.length != 0 && context != null) {
				long nLastCPListReportingTime = sp.getLong("lastCPListReportingTime", 0);
				long now = System.currentTimeMillis();

				// Report the installed CP apps at most once a day.
				if (nLastCPListReportingTime == 0 || nLastCPListReportingTime / (1000 * 60 * 60 * 24) != now / (1000 * 60 * 60 * 24)) {
					List<Integer> ids = new ArrayList<Integer>();
					List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
					for (PackageInfo p : packages) {
						// Installed package names are lowercased, prefixed with "cp" and hashed,
						// then matched case-insensitively against server digests; each package
						// adds at most one id.
						String name = BukaUtils.md5("cp" + p.packageName.toLowerCase());
						for (ErrorInfo item : list) {
							if (name.equalsIgnoreCase(item.message)) {
								ids.add(item.code);
								break;
							}
						}
					}

					// Builds a comma-separated list, e.g. ids 3, 7, 9 give "3,7,9"; no matches
					// give an empty string, which is still reported.
					StringBuilder cpIds = new StringBuilder();
					int i, count = ids.size();
					if (count > 0) {
						cpIds.append(String.valueOf(ids.get(0)));
						for (i = 1; i < count; i++) {
							cpIds.append(",");
							cpIds.append(String.valueOf(ids.get(i)));
						}
					}

					String sCpIds = cpIds.toString();
					List<NamedValue> param = new ArrayList<NamedValue>();
					param.add(new KeyValuePair("p", sCpIds));
					StatsReporter.getInstance().addEvent("cp2", param, 0);

					PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastCPList", sCpIds).commit();
					PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("lastCPListReportingTime", now).commit();
				}
			}
			JSONArray array = syncState.extraJson;
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jsonObject = array.getJSONObject(i);
						final NotificationData data = new NotificationData(jsonObject);
						data.updateLastMsgTime = true;
						Notifier.SendInterceptor interceptor = BukaUtils.createMessageByType(data.type);
						new NotificationSender(context, data, interceptor).send();
					} catch (JSONException ex) {
					}
				}
			}
		}

		return bSuccess;
	}

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts arriving after stop() cleared the thread.
			if (taskThread != null && PeriodicTaskService.this.context != null) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					taskThread.wake();
				} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					AccountManager2.getInstance().update(PeriodicTaskService.this.context);

					if (AccountManager2.getInstance().getState() != 0) {
						taskThread.wake();
					}
				}
			}
		}
	}

	class TaskThread extends Thread {
		private ConditionVariable wakeLock;
		private boolean stopped = false;

		public void wake() {
			// Wakes are ignored until the interval since the last successful run has passed.
			if (SystemClock.elapsedRealtime() - lastRunTime < intervalMillis) {
				return;
			}

			if (wakeLock != null) {
				wakeLock.open();
			}
		}

		public void quit() {
			stopped = true;
			// A zero interval makes the wait return immediately so the loop can see stopped.
			intervalMillis = 0;
			if (wakeLock != null) {
				wakeLock.open();
			}
		}

		@Override
		public void run() {
			super.run();
			do {
				PeriodicTaskService.runTasks(PeriodicTaskService.this);
				// close() before block() ensures the wait is not released by an open() that was
				// already consumed; a wake during the run itself is dropped.
				wakeLock.close();
				wakeLock.block(intervalMillis);
			} while (!stopped);
		}

		@Override
		public synchronized void start() {
			// The condition variable is created before the thread starts so run() never sees it as
			// null.
			wakeLock = new ConditionVariable();
			super.start();
		}
	}
}
