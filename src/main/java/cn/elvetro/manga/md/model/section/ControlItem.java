/*
 * Turns a JSON array of control objects into ControlItem records, each holding a control type,
 * title, text, control parameter, logo URL and its position. Fields start as 0 or empty strings,
 * so an item built with the no-argument constructor never holds null strings.
 */
package cn.elvetro.manga.md.model.section;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlItem {
    public int ctrlType = 0;
    public String title = "";
    public String text = "";
    public String ctrlParam = "";
    public String logoUrl = "";
    public int index;

    public ControlItem() {
    }

    /**
     * Returns null for a null array, and also when any element is not an object or holds a key of
     * the wrong type, so one bad element discards the whole array rather than only its own slot.
     */
    public static ControlItem[] fromJsonArray(JSONArray itemsArray) {
        if (itemsArray == null) {
            return null;
        }

        ControlItem[] items = new ControlItem[itemsArray.length()];
        try {
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject itemObject = itemsArray.getJSONObject(i);
                items[i] = new ControlItem();
                // Read but not stored; a value of the wrong type still aborts parsing
                if (itemObject.has("itemid")) {
                    itemObject.getInt("itemid");
                }
                if (itemObject.has("itemtype")) {
                    itemObject.getInt("itemtype");
                }
                // Each field is checked with has() before its typed getter runs, so an absent key
                // gives 0 or "", while a present key of the wrong type throws.
                items[i].ctrlType = itemObject.has("ctrltype") ? itemObject.getInt("ctrltype") : 0;
                if (itemObject.has("width")) {
                    itemObject.getInt("width");
                }
                if (itemObject.has("height")) {
                    itemObject.getInt("height");
                }
                items[i].ctrlParam = itemObject.has("ctrlparam") ? itemObject.getString("ctrlparam") : "";
                items[i].title = itemObject.has("title") ? itemObject.getString("title") : "";
                items[i].text = itemObject.has("text") ? itemObject.getString("text") : "";
                items[i].logoUrl = itemObject.has("logourl") ? itemObject.getString("logourl") : "";
                if (itemObject.has("supportsort")) {
                    itemObject.getInt("supportsort");
                }
                // index keeps the element's position in the JSON array; for example, the third
                // element gets index 2.
                items[i].index = i;
            }
        } catch (JSONException e) {
            return null;
        }

        return items;
    }
}
