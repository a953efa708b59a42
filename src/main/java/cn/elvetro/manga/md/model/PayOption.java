package cn.elvetro.manga.md.model;

import util.AppUtils;

import org.json.JSONObject;

/**
 * A payment option; wayGroup links it to an OrderPayGroup.
 */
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
    public static PayOption parse(JSONObject obj) {
        PayOption option = new PayOption();
        option.id = AppUtils.optInt(obj, "id", 0);
        option.value = AppUtils.optInt(obj, "value", 0);
        option.price = AppUtils.optInt(obj, "price", 0);
        option.originalPrice = AppUtils.optInt(obj, "original_price", 0);
        option.message = AppUtils.optString(obj, "message", "");
        // A missing "way_group" gives group 0.
        option.wayGroup = AppUtils.optInt(obj, "way_group", 0);
        option.name = AppUtils.optString(obj, "name", "");
        option.priceText = AppUtils.optString(obj, "price_text", "");
        // Absent text fields become "", never null.
        option.originalPriceText = AppUtils.optString(obj, "original_price_text", "");
        return option;
    }

}
