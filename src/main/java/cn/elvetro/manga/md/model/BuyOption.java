package cn.elvetro.manga.md.model;

import util.AppUtils;

import org.json.JSONObject;

/**
 * A purchasable option parsed from JSON.
 */
public class BuyOption {
    public int id;
    public int value;
    public int price;
    public String message;
    public String name;
    public String priceText;
    public static BuyOption parse(JSONObject obj) {
        BuyOption option = new BuyOption();
        option.id = AppUtils.optInt(obj, "id", 0);
        option.value = AppUtils.optInt(obj, "value", 0);
        option.price = AppUtils.optInt(obj, "price", 0);
        // "original_price" is read but dropped; PayOption keeps it.
        AppUtils.optInt(obj, "original_price", 0);
        option.message = AppUtils.optString(obj, "message", "");
        option.name = AppUtils.optString(obj, "name", "");
        option.priceText = AppUtils.optString(obj, "price_text", "");
        return option;
    }
}
