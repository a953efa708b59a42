/*
 * Queues analytics events on one background thread and uploads them in gzipped batches. init
 * creates the HandlerThread that addEvent and flush post to, so init must run first, and both
 * methods are skipped in formal versions. Each event is first written to StatCacheStore. Once the
 * account state is at least 2, a send starts when 50 events are stored or ten minutes have passed,
 * while flush sends anything stored. A batch is deleted from the store only when its POST ends
 * without an IOException.
 */
package cn.elvetro.manga.logic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import net.jalvovia.HttpClient;
import app.push2.PushManager2;
import app.stat.event.ActivityCreateEvent;
import app.stat.event.ActivityEvent;
import app.support2.DeviceIdUtil;
import cn.elvetro.manga.md.model.json.NamedValue;

import com.umeng.analytics.MobclickAgent;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {
	public final static int DEFAULT = 0;
	/**
	 * Used only inside send on the report thread, which matters because SimpleDateFormat is not
	 * thread-safe.
	 */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static StatsReporter instance = new StatsReporter();

	private int versionCode;
	private String versionName;
	private HandlerThread thread;
	private Handler handler;
	/**
	 * Written on the report thread and read by shouldFlush. Because it starts at 0, the first time
	 * test compares against boot time.
	 */
	private volatile long lastReportTime = 0;
	private String deviceId;
	private String model;
	private String platform;
	private String serverUrl;

	/**
	 * One value for all activities: onActivityResume sets it, and onActivityPause reports the time
	 * since the latest resume, measured from boot if no resume was recorded.
	 */
	private long resumeTime;

	private StatsReporter() {
		// reads a PathConfig field so that class is initialized here
		String[] statisticsUrl = PathConfig.statisticsUrl;
		serverUrl = "http://s2.stats.example/s4.php";
	}

	public static StatsReporter getInstance() {
		return instance;
	}

	public static void onActivityStart(Activity activity, boolean enablePush) {
		if (!ChannelHelper.isCloudTest()) {
			new ActivityCreateEvent(activity.getClass().getName()).send();
		}

		if (enablePush) {
			PushManager2 pushHelper = PushManager2.getInstance();
			pushHelper.getPushAgent().onAppStart();
			pushHelper.bindAlias();
		}
	}

	public static void onActivityPause(Activity activity, boolean enableUmeng) {
		// On the cloudtest channel, neither the Umeng call nor the duration event is made.
		if (!ChannelHelper.isCloudTest()) {
			if (enableUmeng) {
				MobclickAgent.onPause(activity);
			}

			StatsReporter reporter = StatsReporter.getInstance();
			long now = SystemClock.elapsedRealtime();
			String activityName = activity.getClass().getName();
			new ActivityEvent(activityName, now - reporter.resumeTime).send();
		}
	}

	public static void onActivityResume(Activity activity, boolean enableUmeng) {
		if (!ChannelHelper.isCloudTest()) {
			if (enableUmeng) {
				MobclickAgent.onResume(activity);
			}

			StatsReporter reporter = StatsReporter.getInstance();
			reporter.resumeTime = SystemClock.elapsedRealtime();
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void init(Context context) {
		// A missing package leaves the version at 0 and the name empty.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = DEFAULT;
			versionName = "";
		}

		deviceId = DeviceIdUtil.getDeviceId();

		if (Build.MODEL != null) {
			// Encoded once here, so a model name like "My Phone" is sent as "My+Phone" in every
			// event.
			model = URLEncoder.encode(Build.MODEL);
		} else {
			model = "unknown";
		}

		platform = VersionType.isFormalVersion() ? "androidhd" : "android";

		thread = new HandlerThread("report");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public void release() {
		if (thread != null) {
			thread.quit();
		}
	}

	public void flush() {
		if (VersionType.isFormalVersion()) {
			return;
		}

		handler.post(new FlushTask());
	}

	public void addEvent(String path, List<NamedValue> params, int userId) {
		if (VersionType.isFormalVersion()) {
			return;
		}

		handler.post(new EventTask(new QueryParams(path, params, userId)));
	}

	private class FlushTask implements Runnable {
		@Override
		public void run() {
			int state = AccountManager2.getInstance().getState();
			if (state < 2) {
				return;
			}

			StatCacheStore cacheStore = new StatCacheStore();
			if (cacheStore.countStats() > 0) {
				send(StatsReporter.this, cacheStore);
			}
		}
	}

	private class EventTask implements Runnable {
		private QueryParams event;

		EventTask(QueryParams event) {
			this.event = event;
		}

		@Override
		public void run() {
			// The event is stored before the state check, so events logged while the state is
			// below 2 wait for a later send.
			StatCacheStore cacheStore = new StatCacheStore();
			cacheStore.insertStat(event);
			int count = cacheStore.countStats();

			int state = AccountManager2.getInstance().getState();
			if (state < 2) {
				return;
			}

			if (shouldFlush(StatsReporter.this, count)) {
				send(StatsReporter.this, cacheStore);
			}
		}
	}

	/**
	 * Example: 49 stored events five minutes after the last send give false, while the 50th event
	 * or the ten-minute mark gives true.
	 */
	private static boolean shouldFlush(StatsReporter reporter, int count) {
		long now = SystemClock.elapsedRealtime();
		return count >= 50 || Math.abs(now - reporter.lastReportTime) >= 600 * 1000;
	}

	private static void send(StatsReporter reporter, StatCacheStore cacheStore) {
		// Set before uploading, so even a failed upload delays the next time-based send by ten
		// minutes.
		reporter.lastReportTime = SystemClock.elapsedRealtime();

		int userId = 0;
		UserManager userManager = UserManager.getInstance();
		if (userManager.isLoginValid()) {
			ComicInfo user = userManager.getUser();
			userId = user.getUserId();
		}

		List<QueryParams> events = cacheStore.queryAllStats();
		// Each pass takes up to 50 events off the list through the iterator, so 120 events go out
		// as 50, 50 and 20. The loop therefore ends even when uploads fail.
		while (!events.isEmpty()) {
			int batchSize = 50;
			if (events.size() < batchSize) {
				batchSize = events.size();
			}

			JSONArray json = new JSONArray();
			ArrayList<QueryParams> sendEvents = new ArrayList<QueryParams>(batchSize);

			Iterator<QueryParams> iterator = events.iterator();
			for (int i = 0; iterator.hasNext() && i < batchSize; i++) {
				QueryParams event = iterator.next();
				JSONObject obj = new JSONObject();
				try {
					obj.put("_act", event.path);
					obj.put("_uid", userId);

					long delay = 0;
					String timestamp = event.timestamp;
					try {
						Date now = new Date();
						Date then = DATE_FORMAT.parse(timestamp);
						delay = now.getTime() - then.getTime();
					} catch (ParseException ignored) {
					}

					// Event age in whole seconds. An unparsable timestamp reports 0.
					obj.put("_delay", Long.toString(delay / 1000));
					obj.put("_devid", reporter.deviceId);
					obj.put("_model", reporter.model);
					obj.put("_plt", reporter.platform);
					obj.put("_cv", reporter.versionCode);

					List<NamedValue> params = event.parseParams();
					// Parameters are added after the fixed fields, so a parameter with the same
					// name replaces that field.
					for (NamedValue param : params) {
						obj.put(param.getName(), param.getValue());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The event is still added to sendEvents, so it leaves the store with its
					// batch.
					obj = null;
				}

				json.put(obj);
				sendEvents.add(event);
				iterator.remove();
			}

			byte[] data = json.toString().getBytes();
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			GZIPOutputStream gzipOutput = null;
			try {
				gzipOutput = new GZIPOutputStream(output);
				byte[] bytes = new byte[1024];
				while (true) {
					int n = input.read(bytes, 0, bytes.length);
					if (n == -1) {
						break;
					}
					gzipOutput.write(bytes, 0, n);
				}
				gzipOutput.flush();
				gzipOutput.finish();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (gzipOutput != null) {
					try {
						gzipOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Read after the gzip stream was finished and closed, so the bytes are complete unless
			// compression threw.
			data = output.toByteArray();

			try {
				output.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					output.close();
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String url = reporter.serverUrl;
			RequestBody body = RequestBody.create(HttpClient.FORM_MEDIA_TYPE, data);
			Request.Builder builder = new Request.Builder();
			builder.url(url);
			builder.method("POST", body);
			Request request = builder.build();
			boolean sendError = true;
			Response response = null;
			try {
				response = HttpClient.execute(request);
				response.code();

				if (response.isSuccessful()) {
					response.body().string();
				}
				// Any completed response, even one with a non-2xx code, counts as delivered.
				sendError = false;
			} catch (IOException e) {
				// unsent events stay in the store
			}

			if (!sendError) {
				cacheStore.deleteStats(sendEvents);
			}
		}
	}
}
