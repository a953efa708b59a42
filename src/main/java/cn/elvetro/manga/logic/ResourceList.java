/*
 * Describes a set of resource files and a map from integer keys to file and url entries, with a
 * parser for one entry.
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResourceList {
    public List<String> files;
    public Map<Integer, ResourceEntry> urls;

    public static class ResourceEntry {
        public String file;
        public String url;
    }

    public static ResourceEntry parseResource(JSONObject obj) {
        ResourceEntry resobj = new ResourceEntry();
        // file and url are null when the JSON lacks them.
        resobj.file = BukaUtils.optString(obj, "file", null);
        resobj.url = BukaUtils.optString(obj, "url", null);
        BukaUtils.optLong(obj, "size", 0L);
        return resobj;
    }
}
