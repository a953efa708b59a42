package cn.elvetro.manga.logic;

import android.text.TextUtils;

import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * The reply to a login or register request: ret and msg, the account's id and name, and the
 * token of the new session.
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
        result.userId = BukaUtils.optInt(obj, "userid", 0);
        result.username = BukaUtils.optString(obj, "username", "");
        result.token = BukaUtils.optString(obj, "token", "");
        return result;
    }
}
