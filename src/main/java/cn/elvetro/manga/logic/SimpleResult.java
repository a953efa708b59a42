/*
 * Parses a reply's return code and optional message.
 */
package cn.elvetro.manga.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResult extends BaseResponse {
  public String message;

  /**
   * Returns null on invalid JSON or on a missing or non-integer "ret"; "msg", when present, fills
   * both message and the inherited msg.
   */
  public static SimpleResult parse6(String jsonStr) {
    SimpleResult r = new SimpleResult();
    try {
      JSONObject replyJson = new JSONObject(jsonStr);
      r.retCode = replyJson.getInt("ret");
      if (replyJson.has("msg")) {
        r.message = r.msg = replyJson.getString("msg");
      }
    } catch (JSONException e) {
      return null;
    }
    return r;
  }
}
