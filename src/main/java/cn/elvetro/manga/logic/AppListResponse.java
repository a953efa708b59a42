/*
 * Turns a JSON reply into a title plus an array of app entries. parse3 returns null for an empty
 * input string, for malformed JSON and for a reply without an integer "ret".
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListResponse extends BaseResponse {
	public String title;
	public AppInfo3[] items;
		
	//分析
	public static AppListResponse parse3(String value) {
		if(value.equals(""))
			return null;
		AppListResponse data = new AppListResponse();
		try {
			//最外层
			JSONObject objRoot = new JSONObject(value);
			data.retCode = objRoot.getInt("ret");
			data.title = BukaUtils.optString(objRoot,"title", "");
			//内容项
			if(objRoot.has("items")) {
				JSONArray arrayItem = objRoot.getJSONArray("items");
				data.items = new AppInfo3[arrayItem.length()];
				for(int i=0;i<arrayItem.length();i++) {
					JSONObject item = arrayItem.getJSONObject(i);
					data.items[i] = new AppInfo3();
					data.items[i].appId = BukaUtils.optInt(item, "appid", 0);
					data.items[i].title = BukaUtils.optString(item, "name", "");
					data.items[i].logoUrl = BukaUtils.optString(item, "logo","");
					data.items[i].downloadUrl = BukaUtils.optString(item, "downurl", "");
					data.items[i].bootParam = BukaUtils.optString(item, "bootparam", "");
					data.items[i].size = BukaUtils.optInt(item,"size",0);
					data.items[i].text = BukaUtils.optString(item,"summary","");
					// Keeps the entry's full JSON text, including keys that are not copied into
					// fields.
					data.items[i].rawJson = item.toString();
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return data;
	}
}
