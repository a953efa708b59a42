/*
 * Serializable holder for a list of thumbnail URLs read from JSON.
 */
package cn.elvetro.manga.md.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BukaUtils;

public class ThumbnailSet implements Serializable {
  public String[] thumbnails;

  /**
   * Always returns an object. Thumbnails stay null when the key is missing, or when reading fails,
   * in which case the error is printed.
   */
  public static ThumbnailSet parse(JSONObject objItem) {
    ThumbnailSet ts = new ThumbnailSet();
    try {
      BukaUtils.optInt(objItem, "id", 0);
      BukaUtils.optString(objItem, "title", "").trim();
      BukaUtils.optString(objItem, "summary", "");

      // Checking has first avoids the JSONException getJSONArray throws on a missing key.
      if (objItem.has("thumbnails")) {
        JSONArray arrayTb = objItem.getJSONArray("thumbnails");
        int tbCount = arrayTb.length();
        ts.thumbnails = new String[tbCount];
        for (int i = 0; i < tbCount; i++) {
          // getString throws if an element cannot be read as a string, leaving later slots null.
          ts.thumbnails[i] = arrayTb.getString(i);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ts;
  }
}
