/*
 * Holds one ad's tracking data and reports display or click events by requesting each URL in the
 * matching notify array. Subclasses fill the fields, because this constructor reads nothing from
 * its JSON. Both report methods go through sendRequest, which sets the ad's user agent on an
 * asynchronous request. A failed request is enqueued once more, and a successful response is only
 * closed.
 */
package cn.elvetro.manga.md.model.ad;

import net.jalvovia.HttpClient;
import app.support2.DocumentUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/***
 * "is_ad":1,//是否是广告（1-是，0-不是）
 "user_agent":""//用户代理
 */

public class AdConfig {
    public int id;//广告id
    public int source;//广告来源
    public String user_agent = DocumentUtils.getUserAgent();//用户代理
    public boolean is_ad = true;//是否是广告（1-是，0-不是）

    public String sourceAdId;//第三方广告位id
    public String sourceAppId;

    public int ctrlType = 0;//跳转类型
    public String ctrlParam = "";//跳转需要的参数

    public String[] displayNotifyUrls;
    public String[] clickNotifyUrls;

    public AdConfig(JSONObject jsonObject) {}

    public void reportDisplay() {
        if (displayNotifyUrls != null) {
            for (String url : displayNotifyUrls) {
                sendRequest(url);
            }
        }
    }

    public void reportClick() {
        if (clickNotifyUrls != null) {
            for (String url : clickNotifyUrls) {
                sendRequest(url);
            }
        }
    }

    protected void sendRequest(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.removeHeader("User-Agent");
        // The shared user agent is used only when user_agent is null; an empty string is sent as
        // it is.
        requestBuilder.addHeader("User-Agent", user_agent == null ? DocumentUtils.getUserAgent() : user_agent);

        HttpClient.enqueueWithCallback(requestBuilder.build(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The retry goes through enqueue, not enqueueWithCallback, so this callback does
                // not run for it.
                HttpClient.enqueue(call.request());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }

        });
    }
}
