package cn.elvetro.manga.md.model.item;

import org.json.JSONObject;

import util.JsonUtils;

public class EventInfo {
    public int masterId; // 作品ID
    public String eventName;
    public String startTime; // 开始时间
    public String endTime; // 结束时间
    public String useDate;

    /**
     * Absent keys give 0 or empty strings, never null fields.
     */
    public static EventInfo fromJson(JSONObject jo) {
        EventInfo e = new EventInfo();
        // tid is read but the result is thrown away.
        JsonUtils.optInt(jo, "tid", 0);
        e.startTime = JsonUtils.optString(jo, "start", "");
        e.endTime = JsonUtils.optString(jo, "end", "");
        e.useDate = JsonUtils.optString(jo, "usedate", "");
        e.masterId = JsonUtils.optInt(jo, "mid", 0);
        e.eventName = JsonUtils.optString(jo, "name", "");
        return e;
    }

}
