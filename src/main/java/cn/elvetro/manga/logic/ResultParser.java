package cn.elvetro.manga.logic;

import android.text.TextUtils;

import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * The result a web pay page hands back ("key_result"): its type, code, order and message.
 */
public class ResultParser {
    public int type = 0;
    public int code = -1;
    public int orderId = 0;
    public String message = "";

    /**
     * Null for an empty or malformed result.
     */
    public static ResultParser parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject obj = BukaUtils.parseJsonObject(json);
        if (obj == null) {
            return null;
        }
        ResultParser result = new ResultParser();
        result.type = BukaUtils.optInt(obj, "type", 0);
        result.code = BukaUtils.optInt(obj, "code", -1);
        result.orderId = BukaUtils.optInt(obj, "orderid", 0);
        result.message = BukaUtils.optString(obj, "msg", "");
        return result;
    }
}
