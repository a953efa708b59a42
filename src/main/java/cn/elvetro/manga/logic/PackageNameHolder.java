/*
 * Caches the app's own package name in a static field. init has to run before getPackageName,
 * which returns "" until then or after a failed lookup.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class PackageNameHolder {
	private static String packageName = "";
	
	public static void init(Context context) {
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			packageName = pi.packageName;
		} catch(NameNotFoundException e) {
			packageName = "";
		}
	}
	
	public static String getPackageName() {
		return packageName;
	}
}
