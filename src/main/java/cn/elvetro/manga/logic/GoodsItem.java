/*
 * Serializable goods entry built from one JSON object. fromJson fills only id, name, price,
 * sold-out flag, status and maximum, and leaves the fields clsId, name, text and cover unset.
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GoodsItem implements Serializable {
    public int goodsId;
    public String goodsName;
    public int price;
    public boolean soldOut;
    public int status;
    public int maximum;
    public int clsId;
    public String name;
    public String text;
    public String cover;

    public static GoodsItem fromJson(JSONObject json) {
        GoodsItem goodsItem = new GoodsItem();
        goodsItem.goodsId = BukaUtils.optInt(json, "id", 0);
        goodsItem.goodsName = BukaUtils.optString(json, "name", "");
        goodsItem.price = BukaUtils.optInt(json, "price", 0);
        // Any nonzero sold_out counts as sold out; a missing key reads as 0.
        goodsItem.soldOut = BukaUtils.optInt(json, "sold_out", 0) != 0;
        goodsItem.status = BukaUtils.optInt(json, "status", 0);
        // A missing maximum becomes Integer.MAX_VALUE rather than 0.
        goodsItem.maximum = BukaUtils.optInt(json, "maximum", Integer.MAX_VALUE);
        return goodsItem;
    }
}
