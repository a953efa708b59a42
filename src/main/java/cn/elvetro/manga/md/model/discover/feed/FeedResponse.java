/*
 * Parses a feed response string into a FeedResponse and keeps the raw text in rawJson. The status
 * comes from "ret" and "msg". The "section" object gives the paging flag, the batch number and the
 * items, each built by FeedItem.fromJson, and the top-level "ads" array is parsed with
 * AdInfo.parse.
 */
package cn.elvetro.manga.md.model.discover.feed;

import android.text.TextUtils;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.md.model.ad.AdInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedResponse extends BaseResponse {
    public boolean hasNext;
    public int batchNum;
    public FeedItem[] items;
    public AdInfo[] ads;

    public String rawJson;

    /**
     * Returns null only for a null or empty string. A JSONException is printed, and the response
     * is still returned with whatever fields were set before the error.
     */
    public static FeedResponse parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        FeedResponse response = new FeedResponse();
        response.rawJson = json;

        try {
            JSONObject object = new JSONObject(json);
            response.retCode = BukaUtils.optInt(object, "ret", -1);
            response.msg = BukaUtils.optString(object, "msg", "");

            JSONObject sectionObject = BukaUtils.optJsonObject(object, "section");
            if (sectionObject != null) {
                // Only an exact 1 counts as true; 0 or 2 both give false.
                response.hasNext = (BukaUtils.optInt(sectionObject, "hasnext", 0) == 1);
                response.batchNum = BukaUtils.optInt(sectionObject, "batch_num", 0);
                JSONArray itemsArray = BukaUtils.optJsonArray(sectionObject, "items");
                if (itemsArray != null) {
                    response.items = new FeedItem[itemsArray.length()];
                    for (int i = 0; i < response.items.length; i++) {
                        response.items[i] = FeedItem.fromJson(itemsArray.getJSONObject(i));
                    }
                }
            }

            JSONArray adsArray = BukaUtils.optJsonArray(object, "ads");
            if (adsArray != null) { //ads
                response.ads = new AdInfo[adsArray.length()];
                for (int i = 0; i < response.ads.length; i++) {
                    AdInfo adInfo = AdInfo.parse(adsArray.getJSONObject(i));
                    // A null parse result leaves that slot null, so ads can hold null entries at
                    // the positions of unparsable ads.
                    if (adInfo != null) {
                        response.ads[i] = adInfo;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
