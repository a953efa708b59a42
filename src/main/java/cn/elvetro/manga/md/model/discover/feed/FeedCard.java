/*
 * Converts one JSON feed card object into a FeedCard with public fields. fromJson reads each
 * scalar field through BukaUtils helpers, passing 0 or an empty string as the default, then copies
 * the "pics" and "tags" arrays element by element into string arrays. FeedItem.fromJson calls it
 * once for each entry of an item's "items" array.
 */
package cn.elvetro.manga.md.model.discover.feed;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedCard {
    public int id;
    public int type;
    public String title;
    public String subtitle;
    public String picUrl;
    public int ctrlType;
    public String ctrlParam;
    public int supportSort;

    public int userId;
    public String nickname;
    public String avatar;
    /**
     * Stays null when the JSON has no "pics" array, while an empty array gives a zero-length
     * array, so callers must tell the two apart.
     */
    public String[] pictures;
    public String discuss;
    public String[] tags;
    public int mediaId;


    /**
     * Returns null only for a null object; any other object yields a new card, even one with none
     * of the expected keys.
     */
    public static FeedCard fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        FeedCard result = new FeedCard();
        result.id = BukaUtils.optInt(object, "id", 0);
        result.type = BukaUtils.optInt(object, "type", 0);
        result.title = BukaUtils.optString(object, "title", "");
        result.subtitle = BukaUtils.optString(object, "subtitle", "");

        BukaUtils.optString(object, "summary", "");
        result.ctrlType = BukaUtils.optInt(object, "ctrltype", 0);
        result.ctrlParam = BukaUtils.optString(object, "ctrlparam", "");
        result.picUrl = BukaUtils.optString(object, "pic_url", "");
        BukaUtils.optInt(object, "pic_width", 0);
        BukaUtils.optInt(object, "pic_height", 0);
        result.supportSort = BukaUtils.optInt(object, "supportsort", 0);
        result.userId = BukaUtils.optInt(object, "userid", 0);
        result.nickname = BukaUtils.optString(object, "nickname", "");
        result.avatar = BukaUtils.optString(object, "avatar", "");


        JSONArray array = BukaUtils.optJsonArray(object, "pics");
        if (array != null) {
            // Sized to the JSON array, so three pics give three slots, filled in index order with
            // "" passed as the fallback for each element.
            result.pictures = new String[array.length()];
            for (int i = 0; i < result.pictures.length; i++) {
                result.pictures[i] = BukaUtils.optStringAt(array, i, "");
            }
        }

        result.discuss = BukaUtils.optString(object, "discuss", "");

        array = BukaUtils.optJsonArray(object, "tags");
        if (array != null) {
            result.tags = new String[array.length()];
            for (int i = 0; i < result.tags.length; i++) {
                result.tags[i] = BukaUtils.optStringAt(array, i, "");
            }
        }

        result.mediaId = BukaUtils.optInt(object, "mid", 0);
        return result;
    }
}
