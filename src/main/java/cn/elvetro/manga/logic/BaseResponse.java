package cn.elvetro.manga.logic;

import android.text.TextUtils;

import app.util.BukaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    public int retCode = 0;
    public String msg = "";

    /**
     * Returns null only for empty input. Malformed JSON produces an object with retCode -1
     * and an empty msg.
     */
    public static BaseResponse parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        BaseResponse res = new BaseResponse();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "ret" gives -1, so it cannot be mistaken for a success value of 0.
            res.retCode = BukaUtils.optInt(jsonObject, "ret", -1);
            res.msg = BukaUtils.optString(jsonObject, "msg", "");
        } catch (JSONException e) {
            res.retCode = -1;
        }
        return res;
    }
}
