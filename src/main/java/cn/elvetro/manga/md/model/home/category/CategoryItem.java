package cn.elvetro.manga.md.model.home.category;

import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * One tile of the category grid. func and param choose what a tap opens.
 */
public class CategoryItem {
    public int id;
    public int func;
    public String title = "";
    public String param = "";
    public String logoUrl = "";
    public int supportSort;

    public static CategoryItem parse(JSONObject json) {
        CategoryItem item = new CategoryItem();
        item.id = BukaUtils.optInt(json, "gid", 0);
        item.func = BukaUtils.optInt(json, "func", 0);
        item.title = BukaUtils.optString(json, "gname", "");
        item.param = BukaUtils.optString(json, "param", "");
        item.logoUrl = BukaUtils.optString(json, "logo", "");
        item.supportSort = BukaUtils.optInt(json, "supportsort", 0);
        return item;
    }
}
