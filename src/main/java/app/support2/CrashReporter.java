/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it saves the message
 * under "cause" in the "crash" preferences and writes the full trace, prefixed with
 * "appver:<version> ", to buka.dmp in the bug report directory. It then starts an UploadTask that
 * posts that file to the bug report URL. The crashing thread waits for the upload thread and then
 * ends the process, and the upload thread also ends it when asked to. uploadPending resends a
 * leftover file and saved cause without killing anything. init must run first, because every path
 * reads the context it stores.
 */
package app.support2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.util.BukaUtils;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.logic.DebugFlags;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.VersionType;
import cn.elvetro.manga.md.model.json.KeyValuePair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 获取程序奔溃信息
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily on the first getInstance call, so one reporter holds the context and version
	 * for the whole process.
	 */
	private static CrashReporter instance = null;

	Context context;
	/**
	 * Holds whichever handler was installed before init replaced it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * ToastThread shows this text when a crash is handled.
	 */
	String appVersion = "";

	public static CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	private CrashReporter() {

	}
	
	/**
	 * Passes the fixed dump path, not the report text, so the upload sends whatever the file holds
	 * when the thread reads it. It returns the started thread so the caller can join it.
	 */
	private Thread upload(String message, boolean killProcess) {
		String crashInfoFilePath = PathConfig.getBugReportDir()
				+ "buka.dmp";
		Thread task = new UploadTask(crashInfoFilePath, message, killProcess);
		task.start();
		return task;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context, String appVersion) {
		this.context = context;
		this.appVersion = appVersion;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * Sends a dump left by an earlier crash, using the stored cause ("" if none), and leaves the
	 * process running; an empty file ends the upload without a post.
	 */
	public void uploadPending() {
		SharedPreferences pref = context.getSharedPreferences("crash",
                Context.MODE_PRIVATE);
		upload(pref.getString("cause", ""), false);
	}

	/**
	 * Every path ends the process. For a null throwable nothing is saved or uploaded, and the kill
	 * runs at once.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Thread uploadTask = null;
		if (e != null) {
			e.printStackTrace();
			e.getLocalizedMessage();
			
			// ToastThread prepares its own Looper, so the toast can be shown whatever thread
			// crashed.
			new ToastThread(this).start();
						
			SharedPreferences pref = context.getSharedPreferences("crash",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("cause", e.getLocalizedMessage());
			// commit writes synchronously, so the cause is on disk before the process is killed
			// below.
			editor.commit();
			
			StringWriter mStringWriter = new StringWriter();
			PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
			e.printStackTrace(mPrintWriter);
			Throwable cause = e.getCause();
			// Follows getCause until null, appending each cause's own trace after the top-level
			// one.
			while (cause != null) {
				cause.printStackTrace(mPrintWriter);
				cause = cause.getCause();
			}

            // UploadTask parses this prefix back into the ver parameter; for example, version 1.0
            // gives "appver:1.0 java.lang...".
            String crashInfo = "appver:" + AppInfo.getVersion() + " " + mStringWriter.toString();
            mPrintWriter.close();
			if (DebugFlags.isDebug()) {
				DebugLog.log("buka",
						crashInfo);
			}
			// 保存异常信息
			try {
				// Write failures are ignored, so the upload that follows may read an older dump or
				// an empty one.
				String crashInfoFilePath = PathConfig.getBugReportDir()
						+ "buka.dmp";
                FileUtil.ensureParentDirs(crashInfoFilePath);
                FileUtil.writeFile(crashInfoFilePath, crashInfo);
			} catch (Exception ex) {
			}

			// Passing true tells the upload thread to kill the process itself when it finishes.
			uploadTask = upload(e.getLocalizedMessage(), true);
		}

		// Waits up to 100 seconds for the upload thread; that thread kills the process itself once
		// it has uploaded, else (no upload, or no time left) the kill below runs.
		try {
			if (uploadTask != null) uploadTask.join(100 * 1000);
		} catch (InterruptedException ex) {
		}

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
	
	/**
	 * Reads the dump at path and posts it with the cause to the bug report endpoint. It deletes
	 * the file when ok ends true and kills the process when killProcess is set. Every early return
	 * skips that kill and leaves it to the joining thread.
	 */
	class UploadTask extends Thread {
		String path = null;
		String message;
		boolean killProcess;
		
		public UploadTask(String path, String message, boolean killProcess) {
			this.path = path;
			this.message = message;
			this.killProcess = killProcess;
		}
		
		
		@Override
		public void run() {
			super.run();
			
			if (path == null) return;
			
			// Uploads are skipped while the account status is below 5.
			if (AccountManager2.getInstance().getStatus() < 5) {
				// Returning here also skips the kill at the end, so a crash upload falls back to
				// the kill after join.
				return;
			}
			
			String crashInfo = FileUtil.readTextFromPath(path);
			if (crashInfo.equals("")) return;

            // Stays "0" when the text lacks the prefix or has no space; for example, "appver:1.0
            // java..." gives "1.0".
            String appVer = "0";
            if (crashInfo.startsWith("appver:")) {
                int firstSpace = crashInfo.indexOf(" ");
                if (firstSpace > -1) {
                    String temp = crashInfo.substring(0, firstSpace);
                    appVer = temp.substring("appver:".length(), temp.length());
                }
            }

			String encodedCrashInfo = null;
			try {
				// The stack and the cause travel in the POST body as URL-encoded form values, and
				// a null cause is sent as an empty string.
				encodedCrashInfo = URLEncoder.encode(crashInfo, "UTF8");
				if (message != null) {
					message = URLEncoder.encode(message, "UTF8");
				} else {
					message = "";
				}
			} catch (UnsupportedEncodingException e1) {
				encodedCrashInfo = null;
			}
			
			if (encodedCrashInfo == null) {
				return;
			}
			
			// These pairs go into the query string, not the body; only the SDK level is sent, for
			// example "sdk=30".
			ArrayList<KeyValuePair> headerPairs = new ArrayList<KeyValuePair>();
			headerPairs.add(new KeyValuePair("sdk", Integer.toString(android.os.Build.VERSION.SDK_INT)));
			
			// 把参数拼接为 name=value&name=value 形式
			String params = null;
			StringBuilder paramsBuilder = null;
			Iterator<KeyValuePair> iterator = headerPairs.iterator();
			if (iterator.hasNext()) {
				KeyValuePair first = iterator.next();
				StringBuilder builder = new StringBuilder();
				try {
					builder.append(String.format("%s=%s", first.getName(),
							URLEncoder.encode(first.getValue(), "UTF8")));
					while (iterator.hasNext()) {
						builder.append("&");
						KeyValuePair pair = iterator.next();
						builder.append(String.format("%s=%s", pair.getName(),
								URLEncoder.encode(pair.getValue(), "UTF8")));
					}
					paramsBuilder = builder;
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				paramsBuilder = new StringBuilder();
			}
			params = paramsBuilder.toString();
			
			ArrayList<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
			pairs.add(new KeyValuePair("cause", message));
			pairs.add(new KeyValuePair("stack", encodedCrashInfo));
			
			String model = Build.MODEL;
			// A null model is sent as "unknow".
			if (model == null) { model = "unknow"; }
			try {
				model = URLEncoder.encode(model, "UTF8");
			} catch (UnsupportedEncodingException e) {
				
			}
			
			// Builds, for example, "<report
			// url>?sdk=30&model=Pixel&ver=1.0&channel=...&vertype=1"; vertype is formatted with
			// %d, so getVersionType must return an integer type.
			String paramUrl = String.format("%s?%s&model=%s&ver=%s&channel=%s&vertype=%d",
					PathConfig.getBugReportUrl(),
					params, model, appVer, ChannelHelper.getChannel(), VersionType.getVersionType());
			
			boolean ok = !BukaUtils.httpPost(paramUrl, pairs).success;
			if (!ok && AccountManager2.getInstance().getStatus() != 0) {
				String curServerHost = PathConfig.getHost();
				// Goes through the other hosts in serverHosts in order, calling setHost before
				// rebuilding the URL so getBugReportUrl points at that host. The host change stays
				// in PathConfig for the rest of the app.
				for (String host : PathConfig.serverHosts) {
					if (!host.equals(curServerHost)) {
						PathConfig.setHost(host);
						
						paramUrl = String.format("%s?%s&model=%s&ver=%s&channel=%s&vertype=%d",
								PathConfig.getBugReportUrl(),
								params, model, appVer, ChannelHelper.getChannel(), VersionType.getVersionType());
						if (!BukaUtils.httpPost(paramUrl, pairs).success) {
							ok = true;
							break;
						}
					}
				}
			}
			
			if (!ok) {
				
			} else {
				// The dump is removed only here, so a file that is not deleted is sent again by a
				// later uploadPending.
				FileUtil.deletePath(path);
			}
			
			if (killProcess) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		}
	}
}
