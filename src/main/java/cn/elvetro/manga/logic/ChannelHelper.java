/*
 * Works out the distribution channel name once and answers channel-based questions from that one
 * static value. loadChannel first reads the key/value data embedded in the installed APK through
 * the Walle ChannelReader and takes its channel entry. Only if that is empty does it fall back to
 * the channel meta-data in the manifest. The getters return whatever loadChannel last stored, and
 * before it runs they see "3rd".
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHelper {
	private static String channel = "3rd";

	private static String[] noGameChannels = new String[] { "xiaomi" };

	public static void loadChannel(Context context) {
		// isNoGame uses binarySearch, which needs a sorted array, so the sort has to happen before
		// any lookup.
		Arrays.sort(noGameChannels);

		ChannelInfo reader = null;
		String apkPath = null;
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			if (appInfo != null) {
				apkPath = appInfo.sourceDir;
			}
		} catch (Throwable ignored) {
		}

		if (!TextUtils.isEmpty(apkPath)) {
			File apkFile = new File(apkPath);
			HashMap<String, String> params = null;
			try {
				String text = ChannelReader.getRaw(apkFile);
				if (text != null) {
					JSONObject param = new JSONObject(text);
					Iterator<String> keys = param.keys();
					params = new HashMap<String, String>();

					while (keys.hasNext()) {
						String key = keys.next().toString();
						params.put(key, param.getString(key));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				params = null;
			}

			if (params != null) {
				// The channel key is moved out so the map holds only the extra parameters. A
				// missing key gives a null channel, which then leads to the manifest fallback.
				String channel = params.get("channel");
				params.remove("channel");
				reader = new ChannelInfo(
						channel, params);
			}
		}

		channel = reader == null ? "" : reader.getChannel();
		if (!TextUtils.isEmpty(channel)) {
			return;
		}

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("channel");
		} catch (PackageManager.NameNotFoundException e) {
			// Only a missing package resets the value to "3rd".
			channel = "3rd";
		}
	}

	public static String getChannel() {
		return channel;
	}

	public static boolean isCloudTest() {
		if ("cloudtest".equals(channel)) {
			return true;
		}
		return false;
	}

	public static boolean isHuawei() {
		return channel.toLowerCase().contains("huawei");
	}

	public static boolean isNoGame() {
		return channel.endsWith("_no_game") || Arrays.binarySearch(noGameChannels, channel) >= 0;
	}
}
