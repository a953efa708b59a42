package cn.elvetro.manga.md.model.related;

import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * One comic of a tag's comic list. type 0 is a comic, 1 an animation.
 */
public class TagMangaItem {
    public int id;
    public int type;
    public String name;
    public String logo;
    public String brief;
    public String lastUpdate;
    public boolean finished;

    public static TagMangaItem parse(JSONObject json) {
        TagMangaItem item = new TagMangaItem();
        item.id = BukaUtils.optInt(json, "mid", 0);
        item.type = BukaUtils.optInt(json, "type", 0);
        item.name = BukaUtils.optString(json, "name", "");
        item.logo = BukaUtils.optString(json, "logo", "");
        item.brief = BukaUtils.optString(json, "brief", "");
        item.lastUpdate = BukaUtils.optString(json, "lastup", "");
        item.finished = BukaUtils.optInt(json, "finish", 0) == 1;
        return item;
    }
}
