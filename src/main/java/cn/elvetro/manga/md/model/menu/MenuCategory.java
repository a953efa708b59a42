package cn.elvetro.manga.md.model.menu;

import app.util.BukaUtils;

import org.json.JSONObject;

/**
 * Holds a menu entry's title and control type and parameter, read from JSON by parse.
 */
public class MenuCategory {
    public String title;
    public int ctrlType;
    public String ctrlParam;

    /**
     * Returns null for null input. A missing key falls back to "" for the strings and 0 for
     * ctrl_type, so the fields of a parsed category are never null.
     */
    public static MenuCategory parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        MenuCategory category = new MenuCategory();
        category.title = BukaUtils.optString(json, "title", "");
        category.ctrlType = BukaUtils.optInt(json, "ctrl_type", 0);
        category.ctrlParam = BukaUtils.optString(json, "ctrl_param", "");
        return category;
    }
}
