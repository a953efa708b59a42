/*
 * Result of a picture request, with a return code, message, picture id and MD5.
 */
package cn.elvetro.manga.md.model;

import android.text.TextUtils;

import cn.elvetro.manga.logic.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;

public class PictureResult extends BaseResponse {
  public int pictureId;
  public String md5;

  public static PictureResult parse(String s) {
    // Empty or null input gives null rather than a result.
    if(TextUtils.isEmpty(s)) {
      return null;
    }
    PictureResult result = new PictureResult();
    // On a JSONException the result is still returned, holding only the fields set before the
    // failure.
    try {
      JSONObject obj = new JSONObject(s);
      // ret defaults to -1 when absent.
      result.retCode = BukaUtils.optInt(obj, "ret", -1);
      result.msg = BukaUtils.optString(obj, "msg", "");
      // pid defaults to 0 when absent.
      result.pictureId = BukaUtils.optInt(obj, "pid", 0);
      BukaUtils.optInt(obj, "webp", 0);
      BukaUtils.optString(obj, "pic", "");
      BukaUtils.optString(obj, "pic_thumb", "");
      result.md5 = BukaUtils.optString(obj, "md5", "");
    } catch(JSONException e) {

    }

    return result;
  }
}
