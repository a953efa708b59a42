/*
 * Builds a basic user record (ID, avatar, name) from JSON, requiring a few extra keys to be
 * present.
 */
package cn.elvetro.manga.md.model.item;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 {
    public int uid;
    public String avatar;
    public String name;

    public static UserInfo2 fromJson(JSONObject jo) {
        UserInfo2 info = null;
        // The object exists before the first read, so if any key is missing the stack trace is
        // printed and a partly filled object is returned, not null; "v", "mask" and "gender" must
        // exist but are not kept.
        try {
            info = new UserInfo2();
            info.uid = jo.getInt("uid");
            info.avatar = jo.getString("avatar");
            info.name = jo.getString("name");
            jo.getString("v");
            jo.getInt("mask");
            jo.getInt("gender");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

}
