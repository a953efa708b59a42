/*
 * Parses the weekday comic list response while also keeping the raw JSON text.
 */
package cn.elvetro.manga.md.model;

import android.text.TextUtils;

import cn.elvetro.manga.logic.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;

public class WeekdayResult extends BaseResponse {
  public String rawJson;
  public WeekdayComic[] days; // 漫画数组

  /**
   * Returns null for empty input, for invalid JSON, or when any items element is not an object.
   */
  public static WeekdayResult parse(String s) {
    if(TextUtils.isEmpty(s)) {
      return null;
    }
    WeekdayResult result = new WeekdayResult();
    // The raw text is stored before parsing, so the returned result keeps the exact input string.
    result.rawJson = s;
    try {
      JSONObject obj = new JSONObject(s);
      result.retCode = BukaUtils.optInt(obj, "ret", -1);
      result.msg = BukaUtils.optString(obj, "msg", "");
      JSONArray array = BukaUtils.optJsonArray(obj, "items");
      // Without an items array, days stays null rather than an empty array.
      if (array != null) {
        int count = array.length();
        // The array is sized to the items count, so days[i] lines up with items[i].
        result.days = new WeekdayComic[count];

        for (int i = 0; i < count; i++) {
          JSONObject objManga = array.getJSONObject(i);
          WeekdayComic item = WeekdayComic.parse(objManga);
          result.days[i] = item;
        }
      }

      return result;
    } catch(JSONException e) {
    }

    return null;
  }
}
