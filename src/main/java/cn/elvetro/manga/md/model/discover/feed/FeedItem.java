/*
 * Builds one feed item from JSON: its id and type, a FeedSection header made from "title" and the
 * optional "expand" object, the cards in "items" parsed one by one through FeedCard.fromJson, and
 * an optional ad through AdInfo.parse. FeedResponse.parseResponse calls fromJson for each entry of
 * its section's items.
 */
package cn.elvetro.manga.md.model.discover.feed;

import app.util.BukaUtils;
import cn.elvetro.manga.md.model.ad.AdInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem {
    public int id;
    public int type;
    public int priority;
    public int weight;
    public FeedSection section;
    public FeedCard[] cards;
    public AdInfo ad;

    public static FeedItem fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        FeedItem item = new FeedItem();
        item.id = BukaUtils.optInt(object, "id", 0);
        item.type = BukaUtils.optInt(object, "type", 0);
        BukaUtils.optInt(object, "gap", 0);

        // The section is always created, so item.section is never null after parsing; without
        // "expand" its text and ctrlParam stay null and ctrlType stays 0.
        FeedSection section = new FeedSection();
        section.title = BukaUtils.optString(object, "title", "");
        JSONObject expandObject = BukaUtils.optJsonObject(object, "expand");
        if (expandObject != null) {
            section.text = BukaUtils.optString(expandObject, "text", "");
            section.ctrlType = BukaUtils.optInt(expandObject, "ctrltype", 0);
            section.ctrlParam = BukaUtils.optString(expandObject, "ctrlparam", "");
        }
        item.section = section;

        JSONArray itemsArray = BukaUtils.optJsonArray(object, "items");
        if (itemsArray != null) {
            item.cards = new FeedCard[itemsArray.length()];
            for (int i = 0; i < item.cards.length; i++) {
                // The catch is inside the loop, so an entry that is not a JSON object leaves only
                // that slot null and parsing moves on to the next card.
                try {
                    item.cards[i] = FeedCard.fromJson(itemsArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject adObject = BukaUtils.optJsonObject(object, "ad");
        if (adObject != null) { //ad
            item.ad = AdInfo.parse(adObject);
        }

        return item;
    }

}
