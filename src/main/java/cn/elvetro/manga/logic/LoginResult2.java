package cn.elvetro.manga.logic;

import android.text.TextUtils;

import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * The reply to a login or register request: ret and msg, and from "userinfo" the account's id,
 * name and key.
 */
public class LoginResult2 {
    public int retCode = -1;
    public String message = "";
    public int userId = 0;
    public String username = "";
    public String token = "";

    /**
     * Null for an empty or malformed reply.
     */
    public static LoginResult2 parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject obj = BukaUtils.parseJsonObject(json);
        if (obj == null) {
            return null;
        }
        LoginResult2 result = new LoginResult2();
        result.retCode = BukaUtils.optInt(obj, "ret", -1);
        result.message = BukaUtils.optString(obj, "msg", "");
        JSONObject info = BukaUtils.optJsonObject(obj, "userinfo");
        if (info != null) {
            result.userId = BukaUtils.optInt(info, "userid", 0);
            result.username = BukaUtils.optString(info, "name", "");
            result.token = BukaUtils.optString(info, "userkey", "");
        }
        return result;
    }
}
