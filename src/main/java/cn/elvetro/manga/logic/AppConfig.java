package cn.elvetro.manga.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.elvetro.manga.ui.BukaApp;

/**
 * App configuration: the directories the screens keep their files in (under PathConfig's
 * elvetro dir) and the state of the network and the storage. DEFAULT is the configuration the
 * application holds.
 */
public class AppConfig {
	public static final AppConfig DEFAULT = new AppConfig();

	public static String getMangaDir(int mangaId) {
		return PathConfig.getDownloadBookDir(mangaId);
	}

	public static String getMangaCacheDir(int mangaId) {
		return PathConfig.getCacheSubDir(mangaId);
	}

	public static String getDefaultMangaDir() {
		return PathConfig.getDownloadDir();
	}

	public static String getImageCacheDir() {
		return PathConfig.getLogoDir();
	}

	public static String getTempDir() {
		return PathConfig.getTempDir();
	}

	public static String getUserDir(int userId) {
		return PathConfig.getUserDir(userId);
	}

	public static String getAvatarDir(int userId) {
		return PathConfig.getUserDir(userId);
	}

	public static String getTicketImageDir() {
		if (!PathConfig.isSdMounted()) {
			return "";
		}
		return PathConfig.getElvetroDir() + "/.ticket/";
	}

	public static boolean isStorageReady() {
		return PathConfig.isSdMounted();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiUnavailable() {
		return !isWifiConnected();
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) BukaApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
