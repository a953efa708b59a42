/*
 * Lists the apps of one category, passed as "clsid", using the list handling of ActivityAppList.
 * It posts a "func_getappitems" request for that category and parses the reply with
 * AppListResponse.parse3. Tapping an item opens ActivityApp with the category as referrer.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.elvetro.manga.logic.AppListResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReaderConstants;

import app.util.BukaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAppCategory extends ActivityAppList {

	private int clsId;

	/**
	 * Returns null when the request can't be built or the server returns an empty string.
	 */
	@Override
	protected AppListResponse loadAppList() {
		AppListResponse appResult = null;
		MangaApi server = new MangaApi();
		String json = "";
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("f", "func_getappitems");
			resultJson.put("clsid", clsId);
			json = resultJson.toString();
		} catch (JSONException ex) {
			return appResult;
		}
		String result = server.postToServer(json);
		if (!result.equals("")) {
			appResult = AppListResponse.parse3(result);
		}

		return appResult;
	}

	@Override
	protected void onItemClick(int appId) {
		Intent it = new Intent(ActivityAppCategory.this, ActivityApp.class);
		it.putExtra("appid", appId);
		it.putExtra("ref", ReaderConstants.REF_APP_CATEGORY);
		startActivity(it);
	}

	/**
	 * Reports a download state change with the category referrer and an empty parameter.
	 */
	@Override
	protected void onDownloadStateChanged(int result, int id) {
		BukaUtils.reportAppEvent(id, result, ReaderConstants.REF_APP_CATEGORY, ReaderConstants.REF_APP_CATEGORY, "");
	}

	@Override
	protected void onCreate(Bundle instance) {
		clsId = getIntent().getIntExtra("clsid", 0);
		// A missing or non-positive id finishes the activity, but the superclass onCreate still
		// runs.
		if (clsId <= 0) {
			this.finish();
		}
		super.onCreate(instance);
	}
}
