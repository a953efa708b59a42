package cn.elvetro.manga.logic;

import org.json.JSONException;
import org.json.JSONObject;

import cn.elvetro.manga.md.model.related.RelatedMangaItem;

/**
 * The manga carrying a tag, a page at a time (func_manga_tag, get_items).
 */
public class MangaTagLogic {
    public RelatedMangaItem getTagMangaList(String tag, int start, int count) {
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_manga_tag");
            req.put("act", "get_items");
            req.put("tag", tag);
            req.put("start", start);
            req.put("count", count);
            String reply = new MangaApi().postToServer(req.toString());
            return reply.equals("") ? null : RelatedMangaItem.parse(reply);
        } catch (JSONException e) {
            return null;
        }
    }
}
