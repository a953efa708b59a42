package cn.elvetro.manga.logic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.elvetro.manga.md.model.home.category.CategoryResult;

/**
 * Fetches the category grid (func_getcategory). Category types 104 and 108 are asked for only
 * outside the formal build.
 */
public class CategoryService {
    public CategoryResult getMangaCategories() {
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_getcategory");
            JSONArray support = new JSONArray();
            if (!VersionType.isFormalVersion()) {
                support.put(104);
                support.put(108);
            }
            req.put("support", support);
            req.put("sv", 2);
            String reply = new MangaApi().postToServer(req.toString());
            return reply.equals("") ? null : CategoryResult.parse(reply);
        } catch (JSONException e) {
            return null;
        }
    }
}
