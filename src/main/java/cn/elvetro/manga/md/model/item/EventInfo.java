/*
 * Holds one event's name, start and end times, use date and work ID, filled from a JSON object
 * where any missing key falls back to 0 or an empty string.
 */
package cn.elvetro.manga.md.model.item;

import org.json.JSONObject;

import app.util.BukaUtils;

public class EventInfo {
    public int masterId; // 作品ID
    public String eventName;
    public String startTime; // 开始时间
    public String endTime; // 结束时间
    public String useDate;

    /**
     * Reads each key through BukaUtils with a default, so a reply that lacks a field still yields
     * an object rather than failing; the "tid" value is read but not stored.
     */
    public static EventInfo fromJson(JSONObject jo) {
        EventInfo e = new EventInfo();
        BukaUtils.optInt(jo, "tid", 0);
        e.startTime = BukaUtils.optString(jo, "start", "");
        e.endTime = BukaUtils.optString(jo, "end", "");
        e.useDate = BukaUtils.optString(jo, "usedate", "");
        e.masterId = BukaUtils.optInt(jo, "mid", 0);
        e.eventName = BukaUtils.optString(jo, "name", "");
        return e;
    }

}
