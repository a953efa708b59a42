// Stand-in for the one-click login SDK's internals, kept under com.bytedance.bdtracker as the app names them: there is no operator sign-in here.
package com.bytedance.bdtracker;

import org.json.JSONException;
import org.json.JSONObject;

// Builds the login result handed back to the session.
public class ResultFactory {
    public static JSONObject create(String resultCode, String token, String openId, String phone, String desc,
                                    String extra, String authType) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
            result.put("token", token);
            result.put("openId", openId);
            result.put("phone", phone);
            result.put("desc", desc);
            result.put("extra", extra);
            result.put("authType", authType);
        } catch (JSONException e) {
        }
        return result;
    }
}
