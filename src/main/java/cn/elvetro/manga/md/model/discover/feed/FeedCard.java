package cn.elvetro.manga.md.model.discover.feed;

import util.JsonUtils;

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
    public String[] pictures;
    public String discuss;
    public String[] tags;
    public int mediaId;


    /**
     * Returns null only for a null object. Missing scalar keys fall back to 0 or "", while
     * pictures and tags stay null when their arrays are absent.
     */
    public static FeedCard fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        FeedCard result = new FeedCard();
        result.id = JsonUtils.optInt(object, "id", 0);
        result.type = JsonUtils.optInt(object, "type", 0);
        result.title = JsonUtils.optString(object, "title", "");
        result.subtitle = JsonUtils.optString(object, "subtitle", "");

        // Summary and picture size are read but not stored.
        JsonUtils.optString(object, "summary", "");
        result.ctrlType = JsonUtils.optInt(object, "ctrltype", 0);
        result.ctrlParam = JsonUtils.optString(object, "ctrlparam", "");
        result.picUrl = JsonUtils.optString(object, "pic_url", "");
        JsonUtils.optInt(object, "pic_width", 0);
        JsonUtils.optInt(object, "pic_height", 0);
        result.supportSort = JsonUtils.optInt(object, "supportsort", 0);
        result.userId = JsonUtils.optInt(object, "userid", 0);
        result.nickname = JsonUtils.optString(object, "nickname", "");
        result.avatar = JsonUtils.optString(object, "avatar", "");


        JSONArray array = JsonUtils.optJsonArray(object, "pics");
        if (array != null) {
            result.pictures = new String[array.length()];
            for (int i = 0; i < result.pictures.length; i++) {
                // A non-string element becomes "", so the array length always matches the source
                // array.
                result.pictures[i] = JsonUtils.optStringAt(array, i, "");
            }
        }

        result.discuss = JsonUtils.optString(object, "discuss", "");

        array = JsonUtils.optJsonArray(object, "tags");
        if (array != null) {
            result.tags = new String[array.length()];
            for (int i = 0; i < result.tags.length; i++) {
                result.tags[i] = JsonUtils.optStringAt(array, i, "");
            }
        }

        result.mediaId = JsonUtils.optInt(object, "mid", 0);
        return result;
    }
}
