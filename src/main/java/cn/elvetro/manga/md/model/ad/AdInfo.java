/*
 * Parses an ad entry from JSON into a mutable model and reports clicks and displays for it. parse
 * maps keys to fields with defaults and builds the image list and the two notify-URL arrays. It
 * returns null on null input or on any JSONException. reportClick and reportDisplay each raise a
 * counter, and while the count stays within its cap they save a local record, request the notify
 * URLs through sendUrls and send an AdEvent. sendUrls escapes the shared user agent to printable
 * ASCII before using it as a header.
 */
package cn.elvetro.manga.md.model.ad;

import android.text.TextUtils;

import net.jalvovia.HttpClient;
import app.stat.event.AdEvent;
import app.support2.DocumentUtils;
import cn.elvetro.manga.logic.AdRecordStore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;

public class AdInfo {
    public int id;//广告id
    /**
     * parse never assigns version, so a parsed ad keeps -2.
     */
    public int version = -2;//广告信息版本号
    public int type;//广告类型
    public String title;//广告标题
    public String subtitle;//副标题
    public String tag;// 广告标签来源
    public String avatar;//来源头像
    public ComicImage[] resources;//图片资源列表
    public int ctrlType = 0;//跳转类型
    public String ctrlParam = "";//跳转需要的参数
    public int appearIn;//出现的位置
    public int style;//动画
    public int position;//广告出现的位置
    public int order;//广告的次序
    public int status;//广告状态
    public String[] displayNotifyUrls;//曝光通知
    public String[] clickNotifyUrls;//点击通知
    public String txId;//广告交易id
    public int weight;//该广告的权重
    public int source;//广告来源
    public String sourceAdId;// 第三方广告位id
    public String sourceAppId;

    /**
     * A cap of 0, which is also the default when the key is missing, means no limit;
     * displayMaxTimes below follows the same rule.
     */
    private int clickMaxTimes;//点击上限
    private int displayMaxTimes;//曝光上线

    private int clickCount = 0;//点击次数
    private int displayCount = 0;//曝光次数
    /**
     * Set on every reportDisplay call, even after the display cap has been reached.
     */
    public boolean displayed = false;//是否曝光

    public static AdInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        AdInfo adInfo = new AdInfo();
        try {
            adInfo.id = BukaUtils.optInt(jsonObject, "id", -1);// 广告ID
            BukaUtils.optInt(jsonObject, "ver", -1);// 广告版本号
            adInfo.title = BukaUtils.optString(jsonObject, "title", "");// 标题
            adInfo.subtitle = BukaUtils.optString(jsonObject, "subtitle", "");// 副标题
            BukaUtils.optInt(jsonObject, "platform", -1);// 平台
            adInfo.type = BukaUtils.optInt(jsonObject, "type", -1);// 广告类型
            adInfo.ctrlType = BukaUtils.optInt(jsonObject, "ctrltype", 0); //跳转类型
            adInfo.ctrlParam = BukaUtils.optString(jsonObject, "ctrlparam", "");//跳转需要的参数
            adInfo.appearIn = BukaUtils.optInt(jsonObject, "appear_in", 0);//出现的位置
            // Defaults to 1 when "index" is missing, unlike most ints here, which default to 0 or
            // -1.
            adInfo.position = BukaUtils.optInt(jsonObject, "index", 1);//广告出现的位置
            BukaUtils.optString(jsonObject, "click_notify_url", "");//点击通知
            BukaUtils.optString(jsonObject, "display_notify_url", "");//曝光通知
            adInfo.txId = BukaUtils.optString(jsonObject, "tx_id", "");//交易id
            adInfo.tag = BukaUtils.optString(jsonObject, "tag", "");//广告标签来源
            BukaUtils.optInt(jsonObject, "weight", 0);//广告权重

            adInfo.source = BukaUtils.optInt(jsonObject, "source", 0);
            adInfo.style = BukaUtils.optInt(jsonObject, "show_type", 0);//动画
            adInfo.status = BukaUtils.optInt(jsonObject, "status", 0);//广告状态

            BukaUtils.optInt(jsonObject, "ver", 0);
            adInfo.clickMaxTimes = BukaUtils.optInt(jsonObject, "click_max_times", 0);
            adInfo.displayMaxTimes = BukaUtils.optInt(jsonObject, "display_max_times", 0);

            adInfo.avatar = BukaUtils.optString(jsonObject, "avatar", "");
            adInfo.sourceAppId = BukaUtils.optString(jsonObject, "source_app_id", "");
            adInfo.sourceAdId = BukaUtils.optString(jsonObject, "source_ad_id", "");

            // A missing "resource" key leaves resources null rather than empty, so readers must
            // check for null.
            JSONArray resArray = BukaUtils.optJsonArray(jsonObject, "resource");//图片资源
            if (resArray != null) {
                int size = resArray.length();
                adInfo.resources = new ComicImage[size];
                for (int i = 0; i < size; i++) {
                    // A JSONException from any array getter here or below jumps to the catch, and
                    // the whole ad is dropped as null instead of that entry being skipped.
                    JSONObject resObject = resArray.getJSONObject(i);
                    ComicImage image = new ComicImage();
                    image.width = BukaUtils.optInt(resObject, "width", 0);
                    image.height = BukaUtils.optInt(resObject, "height", 0);
                    image.path = BukaUtils.optString(resObject, "path", "");
                    adInfo.resources[i] = image;
                }
            }

            JSONArray clickArrray = BukaUtils.optJsonArray(jsonObject, "click_notify_urls");//点击通知
            if (clickArrray != null) {
                int size = clickArrray.length();
                adInfo.clickNotifyUrls = new String[size];
                for (int i = 0; i < size; i++) {
                    adInfo.clickNotifyUrls[i] = clickArrray.getString(i);
                }
            }

            JSONArray displayArrray = BukaUtils.optJsonArray(jsonObject, "display_notify_urls");//曝光通知
            if (displayArrray != null) {
                int size = displayArrray.length();
                adInfo.displayNotifyUrls = new String[size];
                for (int i = 0; i < size; i++) {
                    adInfo.displayNotifyUrls[i] = displayArrray.getString(i);
                }
            }

        } catch (JSONException ignore) {
            return null;
        }
        return adInfo;
    }

    public void reportClick() {
        clickCount++;
        // With clickMaxTimes 3, calls 1 to 3 report and later calls only raise clickCount; with 0
        // every call reports.
        if (clickMaxTimes == 0 || clickCount <= clickMaxTimes) {
            // 1: 点击
            new AdRecordStore().saveRecordAsync(id, type, 1);
            sendUrls(clickNotifyUrls);
            new AdEvent(id, type, ctrlType, ctrlParam, 1).send();
        }
    }

    public void reportDisplay() {
        displayed = true;// 标记该广告已经曝光
        displayCount++;
        if (displayMaxTimes == 0 || displayCount <= displayMaxTimes) {
            // 0: 曝光
            new AdRecordStore().saveRecordAsync(id, type, 0);
            sendUrls(displayNotifyUrls);
            new AdEvent(id, type, ctrlType, ctrlParam, 0).send();
        }
    }

    protected void sendUrls(String[] urls) {
        String ua = DocumentUtils.getUserAgent();
        StringBuffer sb = new StringBuffer();
        int len = ua.length();
        for (int i = 0; i < len; i++) {
            char c = ua.charAt(i);
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        ua = sb.toString();
        // The escaping above runs even when there are no URLs to send.
        if (urls == null) return;
        for (String url : urls) {
            // A null or empty entry ends the loop, so the URLs after it are not requested.
            if (TextUtils.isEmpty(url)) break;
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.removeHeader("User-Agent");
            requestBuilder.addHeader("User-Agent", ua);

            HttpClient.enqueueWithCallback(requestBuilder.build(), new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // The retry goes through enqueue without this callback, so it does not lead to
                    // a further retry from here.
                    HttpClient.enqueue(call.request());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }

            });
        }
    }

    /**
     * One image resource of an ad. width and height default to 0 and path to "" when their keys
     * are missing.
     */
    public static class ComicImage {
        public int width;
        public int height;
        public String path;
    }
}
