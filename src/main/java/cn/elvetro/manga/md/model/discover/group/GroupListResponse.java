/*
 * Parses a group list response string into a GroupListResponse that holds the status fields, the
 * raw text and the entries of one group. It walks the "groups" array, skips each group whose
 * "type" is not 2, turns the "items" of the first type-2 group into GroupEntry objects, and then
 * stops.
 */
package cn.elvetro.manga.md.model.discover.group;

import android.text.TextUtils;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListResponse extends BaseResponse {
    public GroupEntry[] entries;
    public String rawJson;

    /**
     * Returns null for an empty string and for any JSONException, so a single malformed group
     * discards the whole result; entries stays null when no group has type 2.
     */
    public static GroupListResponse parseResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        GroupListResponse response = new GroupListResponse();
        response.rawJson = json;

        try {
            JSONObject object = new JSONObject(json);
            response.retCode = BukaUtils.optInt(object, "ret", -1);
            response.msg = BukaUtils.optString(object, "msg", "");
            JSONArray groupsArray = BukaUtils.optJsonArray(object, "groups");
            if (groupsArray != null) {
                for (int i = 0, n = groupsArray.length(); i < n; i++) {
                    JSONObject groupObject = groupsArray.getJSONObject(i);
                    int type = BukaUtils.optInt(groupObject, "type", 0);
                    // Only the first group of type 2 supplies the entries
                    if (type != 2) {
                        continue;
                    }
                    // getJSONArray throws when "items" is absent or is not an array, which sends
                    // control to the catch and makes the method return null.
                    JSONArray itemsArray = groupObject.getJSONArray("items");
                    int itemsCount = itemsArray.length();
                    GroupEntry[] itemEntries = new GroupEntry[itemsCount];
                    for (int j = 0; j < itemsCount; j++) {
                        JSONObject itemObject = itemsArray.getJSONObject(j);
                        itemEntries[j] = GroupEntry.fromJson(itemObject);
                    }
                    response.entries = itemEntries;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }
}
