package cn.elvetro.manga.service;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.elvetro.manga.ui.BukaApp;

import java.util.List;
import java.util.Locale;

/**
 * Polls every 10 seconds on its own looper thread until the package appears among installed
 * packages, then posts an "installed" event.
 */
class PackageInstallWaiter extends HandlerThread implements Handler.Callback {
	private Handler handler;
	private int appId;
	private String packageName;
	private int retryCount = 0;

	public PackageInstallWaiter(String name, int id, String pkgName) {
		super(name);

		appId = id;
		packageName = pkgName;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The first check plus up to 10 retries, about 100 seconds in total; after that the
		// message is ignored and the thread stays alive.
		if (retryCount >= 10) {
			// Give up after ten retries.
			return true;
		}

		boolean bInstalled = false;
		String pkgName = packageName;
		Application context = BukaApp.instance;
		if (context != null) {
			List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
			if (pkgList != null) {
				for (int i = 0; i < pkgList.size(); i++) {
					PackageInfo pi = pkgList.get(i);
					// Installed names are lowercased in English locale, so the package name passed
					// in must already be lowercase to match.
					if (pi.packageName.toLowerCase(Locale.ENGLISH).equals(pkgName)) {
						bInstalled = true;
						break;
					}
				}
			}
		}

		if (bInstalled) {
			ChapterDownloader.postEvent(appId, "installed");
		} else {
			handler.sendEmptyMessageDelayed(1, 10 * 1000);
			retryCount++;
		}
		return true;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		// The handler is created here because the looper exists only once the thread is running.
		handler = new Handler(getLooper(), this);
		handler.sendEmptyMessage(1);
	}
}
