package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed package's name, version code and version name, read once by init; until then,
 * and after a lookup failure, they are "", 0 and "".
 */
public class AppInfo {
	private static String packageName = "";

	private static int versionCode = 0;

	private static String versionName = "";

	public static void init(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = pi.packageName;
			versionCode = pi.versionCode;
			versionName = pi.versionName == null ? "" : pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			packageName = "";
			versionCode = 0;
			versionName = "";
		}
	}

	public static String getPackageName() {
		return packageName;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getVersion() {
		return versionName;
	}
}
