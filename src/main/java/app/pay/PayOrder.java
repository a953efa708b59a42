/*
 * Parses a payment order JSON string into the fields of a WeChat pay request. An empty string or
 * invalid JSON leaves every field null, and absent keys get "" as their default.
 */
package app.pay;

import android.text.TextUtils;

import app.util.BukaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    public PayOrder(String orderStr) {
        if (!TextUtils.isEmpty(orderStr)) {
            try {
                JSONObject orderObject = new JSONObject(orderStr);
                appId = BukaUtils.optString(orderObject, "appid", "");
                partnerId = BukaUtils.optString(orderObject, "partnerid", "");
                prepayId = BukaUtils.optString(orderObject, "prepayid", "");
                packageValue = BukaUtils.optString(orderObject, "package", "");
                nonceStr = BukaUtils.optString(orderObject, "noncestr", "");
                timeStamp = BukaUtils.optString(orderObject, "timestamp", "");
                sign = BukaUtils.optString(orderObject, "sign", "");
            } catch (JSONException ignored) {}
        }
    }
}
