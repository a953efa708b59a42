/*
 * Reads an integer version type from the app's manifest meta-data and reports whether it marks the
 * formal version.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionType {
    /**
     * Stays 1 until loadVersionType runs, so isFormalVersion is true before loading.
     */
    private static int versionType = 1;

    public static void loadVersionType(Context context) {
        try {
            // A missing "vertype" key yields 0.
            versionType = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("vertype");
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name sets the type to 0, which is not the formal version.
            versionType = 0;
        }
    }

    public static int getVersionType() {
        return versionType;
    }

    public static boolean isFormalVersion() {
        return versionType == 1;
    }
}
