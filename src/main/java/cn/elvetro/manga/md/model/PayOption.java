/*
 * One payment option read from JSON, with prices, display texts and the way group it belongs to.
 */
package cn.elvetro.manga.md.model;

import app.util.BukaUtils;

import org.json.JSONObject;

public class PayOption {
    public int id;
    public int value;
    public int price;
    public int originalPrice;
    public String message;
    public int wayGroup; // 支付方式分组
    public String name;
    public String priceText;
    public String originalPriceText;
    /**
     * Each key has its own default: 0 for ints and an empty string for texts. A new option is
     * returned even when the object is empty.
     */
    public static PayOption parse(JSONObject obj) {
        PayOption option = new PayOption();
        // The ids keep the plain int values from the JSON object.
        option.id = BukaUtils.optInt(obj, "id", 0);
        option.value = BukaUtils.optInt(obj, "value", 0);
        option.price = BukaUtils.optInt(obj, "price", 0);
        option.originalPrice = BukaUtils.optInt(obj, "original_price", 0);
        option.message = BukaUtils.optString(obj, "message", "");
        // way_group links the option to a payment-way group; a missing key gives 0.
        option.wayGroup = BukaUtils.optInt(obj, "way_group", 0);
        option.name = BukaUtils.optString(obj, "name", "");
        option.priceText = BukaUtils.optString(obj, "price_text", "");
        option.originalPriceText = BukaUtils.optString(obj, "original_price_text", "");
        return option;
    }

}
