/*
 * Turns a JSON string into share settings: a way code plus title, text, image and url strings.
 */
package cn.elvetro.manga.logic;

import android.text.TextUtils;

import app.util.BukaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo2 {

    //分享渠道
    public int shareWay;

    //分享内容
    public String title;
    public String text;
    public String image;
    public String url;

    public static ShareInfo2 parse(String strData) {

        // A null or empty string returns null instead of an object.
        if (TextUtils.isEmpty(strData))
            return null;

        ShareInfo2 shareInfo = new ShareInfo2();
        // A JSONException is caught and the partly filled object is still returned. If the string
        // is not valid JSON at all, shareWay stays 0 and all strings stay null, not the fallbacks
        // below.
        try {
            JSONObject jsonData = new JSONObject(strData);
            // 0x003f is passed as the fallback when "way" is absent.
            shareInfo.shareWay = BukaUtils.optInt(jsonData, "way", 0x003f);
            shareInfo.title = BukaUtils.optString(jsonData, "title", "");
            shareInfo.text = BukaUtils.optString(jsonData, "text", "");
            shareInfo.image = BukaUtils.optString(jsonData, "image", "");
            shareInfo.url = BukaUtils.optString(jsonData, "url", "");
        } catch (JSONException e) {
        }

        return shareInfo;
    }

}
