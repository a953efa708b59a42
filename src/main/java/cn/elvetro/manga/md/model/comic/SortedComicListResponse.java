/*
 * Parses a sorted comic list reply. parse turns a JSON string into a response holding the page's
 * comics, the server's sort options, the selected sort and the remember-sort value. Each comic is
 * built with Comic's JSON constructor, and each sort option becomes an IdNamePair of its val and
 * name.
 */
package cn.elvetro.manga.md.model.comic;

import android.text.TextUtils;

import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.IdNamePair;

import static app.util.BukaUtils.optInt;
import static app.util.BukaUtils.optJsonArray;
import static app.util.BukaUtils.optString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortedComicListResponse extends BaseResponse {
    /**
     * 是否有下一页
     */
    public boolean hasNext;

    public IdNamePair[] sortOptions;

    /**
     * 当前选择的排序 ID
     */
    public int selectedSort = 0;

    /**
     * 是否记住用户选择的排序
     */
    public int rememberSort = 0;

    public Comic[] items;

    /**
     * Returns null for null or empty input, and also for any JSONException. Otherwise it returns a
     * fully filled response.
     */
    public static SortedComicListResponse parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SortedComicListResponse result = new SortedComicListResponse();
        try {
            JSONObject resJson = new JSONObject(json);
            // retCode becomes -1 when ret is absent, and msg becomes an empty string.
            result.retCode = optInt(resJson, "ret", -1);
            result.msg = optString(resJson, "msg", "");
            result.hasNext = optInt(resJson, "hasnext", 0) == 1;
            JSONArray itemsArray = optJsonArray(resJson, "items");
            if (itemsArray != null) {
                final int itemCount = itemsArray.length();
                result.items = new Comic[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    final JSONObject itemJson = itemsArray.getJSONObject(i);
                    result.items[i] = new Comic(itemJson);
                }
            }
            // sort is read with strict getters. A sort value that is not an array, or an element
            // that is not an object, throws JSONException, and the whole parse then returns null.
            if (resJson.has("sort")) {
                JSONArray sortOptionsArray = resJson.getJSONArray("sort");
                result.sortOptions = new IdNamePair[sortOptionsArray.length()];
                for (int i = 0; i < sortOptionsArray.length(); i++) {
                    JSONObject optionJson = sortOptionsArray.getJSONObject(i);
                    if (optionJson != null) {
                        int val = 0;
                        if (optionJson.has("val"))
                            val = optionJson.getInt("val");
                        String name = "";
                        if (optionJson.has("name"))
                            name = optionJson.getString("name");
                        result.sortOptions[i] = new IdNamePair(val, name);
                        // selectedSort takes the val of the last option whose sel is 1. For
                        // options with vals 1, 2 and 3 where only val 2 has sel 1, selectedSort is
                        // 2. If no option is marked, it stays 0.
                        if (optionJson.has("sel")) {
                            if (optionJson.getInt("sel") == 1) {
                                result.selectedSort = val;
                            }
                        }
                    }
                }
            }
            // rememberSort keeps the raw integer and falls back to 0.
            result.rememberSort = optInt(resJson, "remembersort", 0);
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

}
