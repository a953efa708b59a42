package cn.elvetro.manga.md.model.related;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * One page of a tag's comic list: ret 0 for success, hasMore when another page follows.
 */
public class RelatedMangaItem {
    public int ret = -1;
    public boolean hasMore;
    public TagMangaItem[] items;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static RelatedMangaItem parse(String text) {
        JSONObject json = BukaUtils.parseJsonObject(text);
        if (json == null) {
            return null;
        }
        RelatedMangaItem result = new RelatedMangaItem();
        result.ret = BukaUtils.optInt(json, "ret", -1);
        result.hasMore = BukaUtils.optInt(json, "hasnext", 0) == 1;
        JSONArray array = BukaUtils.optJsonArray(json, "items");
        int count = array == null ? 0 : array.length();
        result.items = new TagMangaItem[count];
        for (int i = 0; i < count; i++) {
            result.items[i] = TagMangaItem.parse(BukaUtils.optJsonObjectAt(array, i));
        }
        return result;
    }
}
