/*
 * Holds one comic entry from server JSON. The JSONObject constructor fills each field with the
 * BukaUtils opt helpers, using an empty string or 0 when a key is missing. Default-constructed
 * instances leave every field at its Java default, including a null tags array. Being
 * Serializable, a Comic can be written with Java serialization.
 */
package cn.elvetro.manga.md.model.comic;

import java.io.Serializable;

import static app.util.BukaUtils.buildImageUrl;
import static app.util.BukaUtils.optInt;
import static app.util.BukaUtils.optJsonArray;
import static app.util.BukaUtils.optString;
import static app.util.BukaUtils.withTrailingSlash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画
 */
public class Comic implements Serializable {

    /**
     * 漫画名
     */
    public String name;

    /**
     * 封面
     */
    public String cover;

    /**
     * 漫画ID
     */
    public int id;

    public int type;

    public String author;
    public String lastUpdate;
    public boolean finished;

    public String[] tags;

    public Comic() {

    }

    public Comic(JSONObject jsonObj) {
        String logo = optString(jsonObj, "logo", "");
        // The cover combines the logodir value, passed through withTrailingSlash, with the logo
        // value via buildImageUrl; both default to empty strings.
        cover = buildImageUrl(withTrailingSlash(optString(jsonObj, "logodir", "")), logo);
        name = optString(jsonObj, "name", "");
        author = optString(jsonObj, "author", "");
        lastUpdate = optString(jsonObj, "lastup", "");
        // finished is true only when finish is exactly 1; a missing key, 0 or 2 all give false.
        finished = optInt(jsonObj, "finish", 0) == 1;
        optInt(jsonObj, "rate", 0);
        id = optInt(jsonObj, "mid", 0);
        type = optInt(jsonObj, "type", 0);

        // tags stays null when there is no tag array. If getString throws partway through, earlier
        // slots keep their values and later ones stay null. The exception is only printed, so
        // construction still completes.
        try {
            JSONArray tagsArray = optJsonArray(jsonObj, "tag");
            if (tagsArray != null) {
                tags = new String[tagsArray.length()];
                for (int i = 0; i < tagsArray.length(); i++) {
                    String tag = tagsArray.getString(i);
                    tags[i] = tag;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
