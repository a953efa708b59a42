package cn.elvetro.manga.logic;

import java.io.Serializable;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * A goods item of the shop: its sale state and price, the detail page content (detail) and the
 * purchase settings (info), as func_getgoodsdetail returns them.
 */
public class GoodsInfo implements Serializable {
    public static class Detail implements Serializable {
        public String name = "";
        public int commentId = 0;
        public int linkType = 0;
        public String linkParam = "";
        public String[] picUrls = new String[0];
        public String description = "";
        public String extra = "";
        public String actionText = "";
    }

    public static class Info implements Serializable {
        public String title = "";
        public String buyUrl = "";
        public String buyTitle = "";
        public String originalPrice = "";
        public int restrictType = 0;
        public boolean presale = false;
    }

    public int id = 0;
    public int clsId = 0;
    public int goodsId = 0;
    public String name = "";
    public String logo = "";
    public String startTime = "";
    public int status = 0;
    public boolean soldOut = false;
    public int price = 0;
    public String priceText = "";
    public int extraType = 0;
    public String extraTitle = "";
    public String extraUrl = "";
    public String shareUrl = "";
    public Detail detail = new Detail();
    public Info info = new Info();
    public SpecInfo[] specs = new SpecInfo[0];

    public static GoodsInfo fromJson(JSONObject json) {
        GoodsInfo goods = new GoodsInfo();
        goods.id = optInt(json, "id", 0);
        goods.goodsId = optInt(json, "goodsid", goods.id);
        goods.clsId = optInt(json, "clsid", 0);
        goods.name = optString(json, "name", "");
        goods.logo = optString(json, "logo", "");
        goods.startTime = optString(json, "starttime", "");
        goods.status = optInt(json, "status", 0);
        goods.soldOut = optInt(json, "sold_out", 0) != 0;
        goods.price = optInt(json, "price", 0);
        goods.priceText = optString(json, "pricetext", "");
        goods.extraType = optInt(json, "extratype", 0);
        goods.extraTitle = optString(json, "extratitle", "");
        goods.extraUrl = optString(json, "extraurl", "");
        goods.shareUrl = optString(json, "shareurl", "");
        goods.detail.name = goods.name;
        goods.detail.commentId = optInt(json, "commentid", 0);
        goods.detail.linkType = optInt(json, "linktype", 0);
        goods.detail.linkParam = optString(json, "linkparam", "");
        goods.detail.description = optString(json, "desc", "");
        goods.detail.extra = optString(json, "extra", "");
        goods.detail.actionText = optString(json, "actiontext", "");
        JSONArray pics = BukaUtils.optJsonArray(json, "pics");
        if (pics != null) {
            goods.detail.picUrls = new String[pics.length()];
            for (int i = 0; i < pics.length(); i++) {
                goods.detail.picUrls[i] = pics.optString(i, "");
            }
        }
        goods.info.title = optString(json, "title", goods.name);
        goods.info.buyUrl = optString(json, "buyurl", "");
        goods.info.buyTitle = optString(json, "buytitle", "");
        goods.info.originalPrice = optString(json, "originalprice", "");
        goods.info.restrictType = optInt(json, "restricttype", 0);
        goods.info.presale = optInt(json, "presale", 0) == 1;
        JSONArray specs = BukaUtils.optJsonArray(json, "specs");
        if (specs != null) {
            goods.specs = new SpecInfo[specs.length()];
            for (int i = 0; i < specs.length(); i++) {
                JSONObject s = BukaUtils.optJsonObjectAt(specs, i);
                goods.specs[i] = new SpecInfo();
                goods.specs[i].id = optInt(s, "id", 0);
                goods.specs[i].name = optString(s, "name", "");
                goods.specs[i].price = optInt(s, "price", goods.price);
                goods.specs[i].stock = optInt(s, "stock", 0);
            }
        }
        return goods;
    }

    static int optInt(JSONObject json, String key, int fallback) {
        return BukaUtils.optInt(json, key, fallback);
    }

    static String optString(JSONObject json, String key, String fallback) {
        return BukaUtils.optString(json, key, fallback);
    }

    public SpecInfo getSpec(int specId) {
        for (SpecInfo spec : specs) {
            if (spec.id == specId) {
                return spec;
            }
        }
        return null;
    }

    /**
     * The price text the server sent, else the price in yuan (price is in fen).
     */
    public String getPriceText(Context context) {
        if (priceText.length() > 0) {
            return priceText;
        }
        return String.format("¥%.2f", price / 100.0);
    }

    public String getStatusText(Context context, int specId) {
        return GoodsStatus.getStatusLabel(context, soldOut ? 1 : status, clsId);
    }

    public static String getStatusLabel(Context context, int status, int clsId) {
        return GoodsStatus.getStatusLabel(context, status, clsId);
    }
}
