/*
 * Parses an order-creation reply into the base return code and message, plus the order id, the
 * timeout and the payment options offered.
 */
package cn.elvetro.manga.logic;

import android.text.TextUtils;

import cn.elvetro.manga.md.model.OrderPayWay;

import app.util.BukaUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderResult extends BaseResponse {
    public int orderId;
    public boolean displayPayWays;
    public ArrayList<OrderPayWay> payWays = new ArrayList<>();
    public int timeout;

    public static OrderResult parseOrder(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        OrderResult res = new OrderResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            res.retCode = BukaUtils.optInt(jsonObject, "ret", -1);
            res.msg = BukaUtils.optString(jsonObject, "msg", "");
            res.orderId = BukaUtils.optInt(jsonObject, "orderid", 0);
            // Without payway_config, displayPayWays stays false and payWays stays empty. Without
            // ways, only the list stays empty.
            JSONObject payWayConfig = BukaUtils.optJsonObject(jsonObject, "payway_config");
            if (payWayConfig != null) {
                res.displayPayWays = BukaUtils.optInt(payWayConfig, "display", 0) != 0;
                JSONArray payWays = BukaUtils.optJsonArray(payWayConfig, "ways");
                if (payWays != null) {
                    int n = payWays.length();
                    for (int i = 0; i < n; i++) {
                        // getJSONObject throws for an element that is not an object. That aborts
                        // the whole parse, and the method returns null.
                        JSONObject payItem = payWays.getJSONObject(i);
                        res.payWays.add(OrderPayWay.parse(payItem));
                    }
                }
            }
            res.timeout = BukaUtils.optInt(jsonObject, "timeout", 0);
        } catch (JSONException e) {
            // Unlike BaseResponse.parse, malformed input returns null here, so callers get null
            // for both empty and bad JSON.
            return null;
        }
        return res;
    }
}
