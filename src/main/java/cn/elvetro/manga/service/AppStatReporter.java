package cn.elvetro.manga.service;

import android.text.TextUtils;

import cn.elvetro.manga.logic.MangaApi;

import app.util.BukaUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an app statistics event for one app id and action; the response is parsed but not
 * otherwise acted on.
 */
final class AppStatReporter implements Runnable {
	final int appId;
	final String action;

	AppStatReporter(int appId, String action) {
		super();
		this.appId = appId;
		this.action = action;
	}

	@Override
	public void run() {
		MangaApi api = new MangaApi();
		String json;
		try {
			JSONObject jo = new JSONObject();
			jo.put("f", "func_appstat");
			jo.put("appid", appId);
			jo.put("act", action);
			json = jo.toString();
		} catch (JSONException ex) {
			return;
		}

		// An empty response ends the report without further processing.
		String rsp = api.postToServer(json);
		if (rsp.equals("") || TextUtils.isEmpty(rsp)) {
			return;
		}

		try {
			JSONObject jo = new JSONObject(rsp);
			int retCode = BukaUtils.optInt(jo, "ret", -1);
			String msg = BukaUtils.optString(jo, "msg", "");
		} catch (JSONException ex) {
		}
	}

}
