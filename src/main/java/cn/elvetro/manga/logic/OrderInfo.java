package cn.elvetro.manga.logic;

import util.AppUtils;

import org.json.JSONObject;

/**
 * Order record built from server JSON.
 */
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
     * Returns null for null input. Missing keys fall back to defaults: strings to "", most ints to
     * 0, and totalNum and state to -1 so that "absent" can be told from zero.
     */
    static public OrderInfo fromJson(JSONObject object) {

        if (object == null)
            return null;

        OrderInfo info = new OrderInfo();

        info.orderId = AppUtils.optInt(object, "id", 0);

        info.goodsId = AppUtils.optInt(object, "goodsid", 0);
        info.goodsClsId = AppUtils.optInt(object, "goodsclsid", 0);
        info.goodsName = AppUtils.optString(object, "goodsname", "");
        info.logo = AppUtils.optString(object, "logo", "");
        info.extraParam = AppUtils.optString(object, "extraparam", "");
        info.title = AppUtils.optString(object, "title", "");

        info.totalPriceText = AppUtils.optString(object, "totalprice_text", "");
        info.totalNum = AppUtils.optInt(object, "totalnum", -1);
        info.totalPrice = AppUtils.optInt(object, "totalprice", 0);

        info.time = AppUtils.optString(object, "time", "");

        info.state = AppUtils.optInt(object, "state", -1);

        info.consignee = AppUtils.optString(object, "consignee", "");
        info.address = AppUtils.optString(object, "address", "");
        info.telephone = AppUtils.optString(object, "telephone", "");

        info.remarks = AppUtils.optString(object, "remarks", "");

        info.extraInfoTitle = AppUtils.optString(object, "extrainfo_title", "");
        info.extraInfo = AppUtils.optString(object, "extrainfo", "");

        return info;
    }

}
