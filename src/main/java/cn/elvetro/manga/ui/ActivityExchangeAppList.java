/*
 * Recommended-apps list. It feeds ActivityAppList with data from the server command
 * func_getrecomapps, opens ActivityApp for a tapped app and reports download-state changes,
 * tagging both with REF_EXCHANGE_APPS.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;

import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppListResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReaderConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 推荐应用列表
 */
public class ActivityExchangeAppList extends ActivityAppList {
    @Override
    protected AppListResponse loadAppList() {
        AppListResponse response = null;
        MangaApi api = new MangaApi();
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("f", "func_getrecomapps");
            String s = cmd.toString();
            String resultString = api.postToServer(s);
            // An empty reply leaves response null, and a JSONException while building the command
            // also returns null, so the base class must cope with a null list.
            if (!resultString.equals("")) {
                response = AppListResponse.parse3(resultString);
            }
        } catch (JSONException e) {
            return response;
        }
        return response;
    }

    @Override
    protected void onItemClick(int appId) {
        Intent intent = new Intent(ActivityExchangeAppList.this, ActivityApp.class);
        intent.putExtra("appid", appId);
        intent.putExtra("ref", ReaderConstants.REF_EXCHANGE_APPS);
        startActivity(intent);
    }

    @Override
    protected void onDownloadStateChanged(int appId, int status) {
        // The same ref constant fills both reference slots of the event, with an empty extra.
        BukaUtils.reportAppEvent(status, appId, ReaderConstants.REF_EXCHANGE_APPS, ReaderConstants.REF_EXCHANGE_APPS, "");
    }
}
