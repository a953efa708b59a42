package cn.elvetro.manga.md.model;

import util.AppUtils;

import org.json.JSONObject;

/**
 * One manga entry in the weekday schedule.
 */
public class WeekdayComic {
    public int day;
    public int mid;
    public String title;
    public String pic;
    public String lastUpdate;
    public String subtitle;
    public int picWidth;
    public int picHeight;

    public static WeekdayComic parse(JSONObject object)
    {
        WeekdayComic wc = new WeekdayComic();
        wc.day = AppUtils.optInt(object, "day", 0);
        wc.mid = AppUtils.optInt(object, "mid", 0);
        wc.title = AppUtils.optString(object, "title", "");
        wc.pic = AppUtils.optString(object, "pic", "");
        // The "genre" and "summary" keys are read but discarded; the class has no fields for them.
        AppUtils.optString(object, "genre", "");
        AppUtils.optString(object, "summary", "");
        wc.lastUpdate = AppUtils.optString(object, "lastup", "");
        wc.subtitle = AppUtils.optString(object, "subtitle", "");
        // Missing picture sizes default to 0, so callers should not divide by them unchecked.
        wc.picWidth = AppUtils.optInt(object, "pic_width", 0);
        wc.picHeight = AppUtils.optInt(object, "pic_height", 0);

        return wc;
    }
}
