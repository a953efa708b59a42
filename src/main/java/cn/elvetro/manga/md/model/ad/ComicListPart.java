/*
 * Builds an ad configuration from a JSON object by filling the inherited AdConfig fields from its
 * keys. When a "splash" object is present, it also sets the picture URL and size, the skip flag
 * and the minimum duration. The display and click notify arrays filled here are the ones
 * AdConfig's report methods walk through.
 */
package cn.elvetro.manga.md.model.ad;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BukaUtils;

public class ComicListPart extends AdConfig {
    public String picUrl = ""; //开屏图片链接
    public int picWidth = 0;
    public int picHeight = 0;
    public boolean unskippable = false;//是否可跳过 （1-可跳过，0-不可跳过）
    public int minDuration = 2;//最小播放时间(s) 默认为2s

    public ComicListPart(JSONObject jsonObject) {
        super(jsonObject);
        BukaUtils.optInt(jsonObject, "platform", -1); //平台
        BukaUtils.optInt(jsonObject, "ad_type", -1); //广告类型
        ctrlType = BukaUtils.optInt(jsonObject, "ctrl_type", 0);
        ctrlParam = BukaUtils.optString(jsonObject, "ctrl_param", "");
        BukaUtils.optLong(jsonObject, "timestamp", 0l); //时间戳
        BukaUtils.optLong(jsonObject, "expiration_time", 0l); //有效时长（s）
        // A missing key yields "", not null, so AdConfig.sendRequest sends an empty user agent
        // instead of falling back to the shared one.
        user_agent = BukaUtils.optString(jsonObject, "user_agent", ""); //用户代理
        // Only the value 1 gives true; 0, a missing key or any other number gives false.
        is_ad = BukaUtils.optInt(jsonObject, "is_ad", 0) == 1 ? true : false;

        id = BukaUtils.optInt(jsonObject, "id", 0);
        source = BukaUtils.optInt(jsonObject, "source", 0);

        sourceAdId = BukaUtils.optString(jsonObject, "source_ad_id", "");
        sourceAppId = BukaUtils.optString(jsonObject, "source_app_id", "");

        JSONArray displayArray = BukaUtils.optJsonArray(jsonObject, "display_notify_urls");//曝光
        if (displayArray != null) {
            int count = displayArray.length();
            displayNotifyUrls = new String[count];
            for (int i = 0; i < count; i++) {
                // Each slot falls back to "", so the array always has the JSON array's length.
                displayNotifyUrls[i] = BukaUtils.optStringAt(displayArray, i, "");
            }
        }
        JSONArray clickArray = BukaUtils.optJsonArray(jsonObject, "click_notify_urls");//点击
        if (clickArray != null) {
            int count = clickArray.length();
            clickNotifyUrls = new String[count];
            for (int i = 0; i < count; i++) {
                clickNotifyUrls[i] = BukaUtils.optStringAt(clickArray, i, "");
            }
        }

        JSONObject splashObj = BukaUtils.optJsonObject(jsonObject, "splash");
        if (splashObj != null) {
            picUrl = BukaUtils.optString(splashObj, "pic_url", "");
            picWidth = BukaUtils.optInt(splashObj, "pic_width", 0);
            picHeight = BukaUtils.optInt(splashObj, "pic_height", 0);
            // True when "unskipable" is 0 or missing, and false for any other value.
            unskippable = BukaUtils.optInt(splashObj, "unskipable", 0) == 0 ? true : false;
            // Without a splash object, the picture fields stay "" and 0, unskippable stays false
            // and minDuration stays 2.
            minDuration = BukaUtils.optInt(splashObj, "min_duration", 2);
        }
    }

}
