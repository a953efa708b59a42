/*
 * Describes one purchasable option, with its id, value, price and display texts, read from a JSON
 * object.
 */
package cn.elvetro.manga.md.model;

import app.util.BukaUtils;

import org.json.JSONObject;

public class BuyOption {
    public int id;
    public int value;
    public int price;
    public String message;
    public String name;
    public String priceText;
    /**
     * Always returns a new option; missing keys leave ints at 0 and strings empty instead of
     * failing.
     */
    public static BuyOption parse(JSONObject obj) {
        BuyOption option = new BuyOption();
        option.id = BukaUtils.optInt(obj, "id", 0);
        option.value = BukaUtils.optInt(obj, "value", 0);
        option.price = BukaUtils.optInt(obj, "price", 0);
        BukaUtils.optInt(obj, "original_price", 0);
        option.message = BukaUtils.optString(obj, "message", "");
        option.name = BukaUtils.optString(obj, "name", "");
        option.priceText = BukaUtils.optString(obj, "price_text", "");
        return option;
    }
}
