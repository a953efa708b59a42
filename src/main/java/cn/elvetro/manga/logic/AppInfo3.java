/*
 * Describes one app entry read from JSON. fromJson copies each known key into a field, with
 * strings defaulting to empty and numbers to zero, and keeps the whole object's text in rawJson.
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

import org.json.JSONObject;

public class AppInfo3 {

	/**
	 * fromJson never sets rank, so it stays 0 unless a caller assigns it.
	 */
	public int rank;
	public int appId = 0;
	public String title = "";
	public String downloadUrl = "";
	public String logoUrl = "";
	public int size = 0;
	public String bootParam = "";
	public String rawJson = "";
	public String text = "";
	public String picList = "";

	/**
	 * jsonObj must not be null, because its toString is called at the end.
	 */
	public static AppInfo3 fromJson(JSONObject jsonObj) {
		AppInfo3 appInfo = new AppInfo3();
		appInfo.appId = BukaUtils.optInt(jsonObj, "appid", 0);
		appInfo.title = BukaUtils.optString(jsonObj, "title", "");
		appInfo.logoUrl = BukaUtils.optString(jsonObj, "logo", "");
		appInfo.downloadUrl = BukaUtils.optString(jsonObj, "downurl", "");
		appInfo.bootParam = BukaUtils.optString(jsonObj, "bootparam", "");
		appInfo.size = BukaUtils.optInt(jsonObj, "size", 0);
		appInfo.text = BukaUtils.optString(jsonObj, "text", "");
		appInfo.picList = BukaUtils.optString(jsonObj, "pic_list", "");
		appInfo.rawJson = jsonObj.toString();
		return appInfo;
	}
}
