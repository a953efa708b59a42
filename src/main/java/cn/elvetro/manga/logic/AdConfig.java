/*
 * Holds ad-unlock settings read from a server JSON object. fromJson fills each field from its key
 * and falls back to false or zero when the key is missing.
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AdConfig implements Serializable {
	public boolean supportShowAdUnlock;
	public boolean chapterSupport;
	public boolean showAdSkipable;
	public int showAdMax;
	public int showAdUnlockCount;
	public int showAdUnlockInterval;

	public static AdConfig fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		AdConfig config = new AdConfig();
		// A flag is true only when its key holds exactly 1, so a value of 2 or -1 reads as false.
		config.supportShowAdUnlock = BukaUtils.optInt(json, "support_show_ad_unlock", 0) == 1;
		config.chapterSupport = BukaUtils.optInt(json, "chapter_support", 0) == 1;
		config.showAdSkipable = BukaUtils.optInt(json, "show_ad_skipable", 0) == 1;
		config.showAdMax = BukaUtils.optInt(json, "show_ad_max", 0);
		config.showAdUnlockInterval = BukaUtils.optInt(json, "show_ad_unlock_interval", 0);
		config.showAdUnlockCount = BukaUtils.optInt(json, "show_ad_unlock_count", 0);

		return config;
	}

}
