/*
 * Converts a JSONArray into a list that mirrors it recursively. Nested objects become JsonMap,
 * nested arrays become JsonList, and other values are kept exactly as read. A null array leaves
 * the list empty. A JSONException stops the copy without throwing, keeping the elements read so
 * far.
 */
package cn.elvetro.manga.md.model.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonList {

    private List<Object> items = new ArrayList<Object>();

    public JsonList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        try {
            Object v;
            for (int i = 0; i < jsonArray.length(); i++) {
                v = jsonArray.get(i);
                if (v instanceof JSONObject) {
                    items.add(new JsonMap((JSONObject) v));
                } else if (v instanceof JSONArray) {
                    items.add(new JsonList((JSONArray) v));
                } else {
                    items.add(v);
                }
            }
        } catch (JSONException ex) {

        }
    }
}
