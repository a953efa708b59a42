/*
 * Price data for one chapter, with current, original and reduced prices, read from JSON.
 */
package cn.elvetro.manga.md.model;

import app.util.BukaUtils;

import org.json.JSONObject;

public class PriceInfo {
    public int chapterId;
    public int originalPrice;
    public int originalReducedPrice;
    public int price;
    public int reducedPrice;

    /**
     * Missing keys give 0, so a zero price can mean free or an absent value.
     */
    public static PriceInfo parse(JSONObject object) {
        // Each of the five fields reads its own key.
        PriceInfo pi = new PriceInfo();
        pi.chapterId = BukaUtils.optInt(object, "cid", 0);
        pi.price = BukaUtils.optInt(object, "price", 0);
        pi.originalPrice = BukaUtils.optInt(object, "original_price", 0);
        pi.reducedPrice = BukaUtils.optInt(object, "reduced_price", 0);
        pi.originalReducedPrice = BukaUtils.optInt(object, "original_reduced_price", 0);
        return pi;
    }
}
