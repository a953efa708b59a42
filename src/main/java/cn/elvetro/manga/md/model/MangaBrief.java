/*
 * Brief topic or post entry read from one JSON object, with title, times, like state, hit text and
 * thumbnail URLs.
 */
package cn.elvetro.manga.md.model;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BukaUtils;

public class MangaBrief {
    public int id;
    public String time;
    public String summary;
    public boolean top; // 是否置顶
    public String title; // 话题标题
    public String timeText;
    public int likes;
    public String hitsText;
    public String[] thumbnails;
    public boolean liked;

    /**
     * Builds the object first and then fills it inside one try. Any exception is printed, and the
     * object comes back with only the fields set before the failure.
     */
    public static MangaBrief parse(JSONObject objItem) {
        MangaBrief mr = null;
        try {
            mr = new MangaBrief();
            mr.id = BukaUtils.optInt(objItem, "id", 0);
            // Titles are trimmed, so surrounding whitespace is dropped.
            mr.title = BukaUtils.optString(objItem, "title", "").trim();
            int top = BukaUtils.optInt(objItem, "top", 0);
            // Only 1 marks the entry as pinned.
            mr.top = top == 1;
            mr.timeText = BukaUtils.optString(objItem, "time_text", "");
            mr.time = BukaUtils.optString(objItem, "time", "");
            mr.summary = BukaUtils.optString(objItem, "summary", "");
            mr.likes = BukaUtils.optInt(objItem, "likes", 0);
            BukaUtils.optInt(objItem, "comments", 0);
            // hits_text falls back to the string "0" rather than an empty string.
            mr.hitsText = BukaUtils.optString(objItem, "hits_text", "0");
            // getJSONArray throws when "thumbnails" is absent. Then thumbnails stays null and
            // liked is never read, so it keeps false.
            JSONArray arrayTb = objItem.getJSONArray("thumbnails");
            int tbCount = arrayTb.length();
            mr.thumbnails = new String[tbCount];
            for (int i = 0; i < tbCount; i++) {
                mr.thumbnails[i] = arrayTb.getString(i);
            }

            int liked = BukaUtils.optInt(objItem, "liked", 0);
            mr.liked = liked == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mr;
    }
}
