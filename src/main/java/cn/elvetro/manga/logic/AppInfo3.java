package cn.elvetro.manga.logic;

import helper.CommonUtils;

import org.json.JSONObject;

public class AppInfo3 {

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
	 * jsonObj must be non-null, because toString is called on it. Missing fields default to 0 or
	 * "".
	 */
	public static AppInfo3 fromJson(JSONObject jsonObj) {
		AppInfo3 appInfo = new AppInfo3();
		appInfo.appId = CommonUtils.optInt(jsonObj, "appid", 0);
		appInfo.title = CommonUtils.optString(jsonObj, "title", "");
		appInfo.logoUrl = CommonUtils.optString(jsonObj, "logo", "");
		appInfo.downloadUrl = CommonUtils.optString(jsonObj, "downurl", "");
		appInfo.bootParam = CommonUtils.optString(jsonObj, "bootparam", "");
		appInfo.size = CommonUtils.optInt(jsonObj, "size", 0);
		appInfo.text = CommonUtils.optString(jsonObj, "text", "");
		appInfo.picList = CommonUtils.optString(jsonObj, "pic_list", "");
		appInfo.rawJson = jsonObj.toString();
		return appInfo;
	}
}
