/*
 * Hot-games list. It fetches apps with the func_hotgames command, numbers their titles by rank,
 * opens ActivityApp for a tapped app and reports download events, tagging both with REF_HOT_APPS.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;

import cn.elvetro.manga.logic.AppInfo3;
import cn.elvetro.manga.logic.AppListResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReaderConstants;

import app.util.BukaUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 热门游戏应用列表
 */
public class ActivityHotAppList extends ActivityAppList {
    @Override
    protected AppListResponse loadAppList() {
        MangaApi api = new MangaApi();
        AppListResponse response = null;
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("f", "func_hotgames");
            String s = cmd.toString();
            String resultString = api.postToServer(s);
            if (!resultString.equals("")) {
                response = AppListResponse.parse3(resultString);
            }
        } catch (JSONException e) {

        }
        // Titles get a 1-based rank prefix, so the third item "X" becomes "3.X". A null response
        // or a null item array returns null instead.
        if(response != null && response.items != null){
        	for(int i = 0; i < response.items.length; i++){
				AppInfo3 item = response.items[i];
				item.title = String.format("%d.%s", i + 1, item.title);
        	}
        }else{
        	return null;
        }
        return response;
    }

    @Override
    protected void onItemClick(int appId) {
        Intent intent = new Intent(ActivityHotAppList.this, ActivityApp.class);
        intent.putExtra("appid", appId);
        intent.putExtra("ref", ReaderConstants.REF_HOT_APPS);
        startActivity(intent);
    }

    @Override
    protected void onDownloadStateChanged(int appId, int status) {
        // The ref constant fills both reference slots of the event, with an empty extra.
        BukaUtils.reportAppEvent(status, appId, ReaderConstants.REF_HOT_APPS, ReaderConstants.REF_HOT_APPS, "");
    }
}
