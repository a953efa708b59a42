/*
 * Parses a JSON page of MangaBrief entries plus a has-next flag into one object.
 */
package cn.elvetro.manga.md.model;

import java.util.ArrayList;
import java.util.List;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MangaPage {
    public boolean hasNext;
    public List<MangaBrief> items = new ArrayList<MangaBrief>();

    /**
     * Returns null when the text is not valid JSON, or when any items element is not an object.
     */
    public static MangaPage parse(String s) {
        MangaPage mangas = new MangaPage();
        try {
          JSONObject obj = new JSONObject(s);
            // Any positive hasnext counts as true, so 2 also means another page.
            mangas.hasNext = BukaUtils.optInt(obj, "hasnext", 0) > 0;
            if(obj.has("items")) {
                JSONArray array = BukaUtils.optJsonArray(obj, "items");
                if (array != null) {
                    final int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject objManga = array.getJSONObject(i);
                        // MangaBrief.parse catches its own errors, so one bad entry is added half
                        // filled instead of stopping the loop.
                        MangaBrief item = MangaBrief.parse(objManga);
                        mangas.items.add(item);
                    }
                }
            }
            return mangas;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
