/*
 * Builds an order record from a JSON object. Each field is read through a BukaUtils lookup that is
 * given a key and a default value.
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

import org.json.JSONObject;

public class OrderInfo {

    public int orderId;
    public int goodsId;
    public int goodsClsId;

    public String goodsName;
    public String logo;
    public String extraParam;
    public String title;

    public String totalPriceText;
    public int totalNum;
    public int totalPrice;

    public String time;

    public int state;

    public String consignee;
    public String address;
    public String telephone;
    public String remarks;

    //多合一扩展,一个自定义标题,一行自定义信息.
    public String extraInfoTitle;
    public String extraInfo;

    /**
     * Returns null for a null object. Otherwise it returns a fresh OrderInfo with every field
     * assigned.
     */
    static public OrderInfo fromJson(JSONObject object) {

        if (object == null)
            return null;

        OrderInfo info = new OrderInfo();

        // The JSON key "id" fills orderId. The other keys are the lower-case field names, some
        // with an underscore, such as "totalprice_text".
        info.orderId = BukaUtils.optInt(object, "id", 0);

        info.goodsId = BukaUtils.optInt(object, "goodsid", 0);
        info.goodsClsId = BukaUtils.optInt(object, "goodsclsid", 0);
        info.goodsName = BukaUtils.optString(object, "goodsname", "");
        info.logo = BukaUtils.optString(object, "logo", "");
        info.extraParam = BukaUtils.optString(object, "extraparam", "");
        info.title = BukaUtils.optString(object, "title", "");

        info.totalPriceText = BukaUtils.optString(object, "totalprice_text", "");
        // totalNum and state pass -1 as the default, unlike the other numbers, which pass 0, so a
        // missing key yields -1 rather than 0.
        info.totalNum = BukaUtils.optInt(object, "totalnum", -1);
        info.totalPrice = BukaUtils.optInt(object, "totalprice", 0);

        info.time = BukaUtils.optString(object, "time", "");

        info.state = BukaUtils.optInt(object, "state", -1);

        info.consignee = BukaUtils.optString(object, "consignee", "");
        info.address = BukaUtils.optString(object, "address", "");
        info.telephone = BukaUtils.optString(object, "telephone", "");

        info.remarks = BukaUtils.optString(object, "remarks", "");

        // The extra title and extra line are read from "extrainfo_title" and "extrainfo", with an
        // empty string as the default.
        info.extraInfoTitle = BukaUtils.optString(object, "extrainfo_title", "");
        info.extraInfo = BukaUtils.optString(object, "extrainfo", "");

        return info;
    }

}
