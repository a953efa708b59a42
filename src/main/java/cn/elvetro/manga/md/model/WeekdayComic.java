/*
 * One comic entry in the weekday schedule, with day, id, title, picture and update texts.
 */
package cn.elvetro.manga.md.model;

import app.util.BukaUtils;

import org.json.JSONObject;

public class WeekdayComic {
    public int day;
    public int mid;
    public String title;
    public String pic;
    public String lastUpdate;
    public String subtitle;
    public int picWidth;
    public int picHeight;

    /**
     * Never throws on missing keys; ints default to 0 and strings to empty.
     */
    public static WeekdayComic parse(JSONObject object)
    {
        WeekdayComic wc = new WeekdayComic();
        // day is kept as the raw int from JSON.
        wc.day = BukaUtils.optInt(object, "day", 0);
        wc.mid = BukaUtils.optInt(object, "mid", 0);
        wc.title = BukaUtils.optString(object, "title", "");
        wc.pic = BukaUtils.optString(object, "pic", "");
        BukaUtils.optString(object, "genre", "");
        BukaUtils.optString(object, "summary", "");
        // The last-update text comes from the lastup key.
        wc.lastUpdate = BukaUtils.optString(object, "lastup", "");
        wc.subtitle = BukaUtils.optString(object, "subtitle", "");
        // The picture size reads 0 when absent, so callers cannot take it as a valid size.
        wc.picWidth = BukaUtils.optInt(object, "pic_width", 0);
        wc.picHeight = BukaUtils.optInt(object, "pic_height", 0);

        return wc;
    }
}
