package cn.elvetro.manga.md.model.home.category;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.support2.FileUtil;
import app.util.BukaUtils;

/**
 * The category list reply: status is its "ret" (0 for success), items its "groups", and json the
 * reply text itself, which is what the cache file keeps.
 */
public class CategoryResult {
    public int status = -1;
    public String json;
    public CategoryItem[] items;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static CategoryResult parse(String text) {
        JSONObject json = BukaUtils.parseJsonObject(text);
        if (json == null) {
            return null;
        }
        CategoryResult result = new CategoryResult();
        result.json = text;
        result.status = BukaUtils.optInt(json, "ret", -1);
        JSONArray groups = BukaUtils.optJsonArray(json, "groups");
        int count = groups == null ? 0 : groups.length();
        result.items = new CategoryItem[count];
        for (int i = 0; i < count; i++) {
            result.items[i] = CategoryItem.parse(BukaUtils.optJsonObjectAt(groups, i));
        }
        return result;
    }

    /**
     * Reads a reply kept by an earlier load; null when the file is missing or empty.
     */
    public static CategoryResult loadFromFile(String path) {
        String text = FileUtil.readTextFromPath(path);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return parse(text);
    }
}
