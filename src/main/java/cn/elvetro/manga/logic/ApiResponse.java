/*
 * Parses a JSON reply into an ApiResponse with ret (default -1), msg (default empty) and
 * retry_interval (default 0). Empty input or malformed JSON returns null.
 */
package cn.elvetro.manga.logic;

import android.text.TextUtils;

import app.util.BukaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends BaseResponse {
	
	public int retryInterval=0;
	
	public static ApiResponse fromJson(String json) {
		if(TextUtils.isEmpty(json))return null;
		ApiResponse resp=new ApiResponse();
		try {
			JSONObject jo=new JSONObject(json);
			resp.retCode=BukaUtils.optInt(jo, "ret", -1);
			resp.msg=BukaUtils.optString(jo, "msg", "");
			resp.retryInterval=BukaUtils.optInt(jo, "retry_interval",0);
			
		} catch (JSONException e) {
			return null;
		}
		return resp;
	}
	
}
