/*
 * Maps one JSON group item to a GroupEntry, reading "gid", "func", "param", "logo2", "gname" and
 * "supportsort" with 0 or "" passed as defaults; GroupListResponse calls it for each item of the
 * group it picks.
 */
package cn.elvetro.manga.md.model.discover.group;

import app.util.BukaUtils;

import org.json.JSONObject;

public class GroupEntry {
    public int groupId;
    public int func;
    public String param;
    public String logoUrl;
    public String groupName;
    public int supportSort;
    public boolean background;

    public static  GroupEntry fromJson(JSONObject object) {
        GroupEntry result = new GroupEntry();
        result.groupId = BukaUtils.optInt(object, "gid", 0);
        result.func = BukaUtils.optInt(object, "func", 0);
        result.param = BukaUtils.optString(object, "param", "");
        result.logoUrl = BukaUtils.optString(object, "logo2", "");
        result.groupName = BukaUtils.optString(object, "gname", "");
        result.supportSort = BukaUtils.optInt(object, "supportsort", 0);
        // background is true only when "bg" equals 1, so 0 and 2 both give false.
        result.background = (BukaUtils.optInt(object, "bg", 0) == 1);
        return result;
    }
}
