package cn.elvetro.manga.logic;

import org.json.JSONException;
import org.json.JSONObject;

import app.support2.FileUtil;

/**
 * The price and unlock task of a chapter on the older detail page; save keeps it as JSON in the
 * manga's folder (chaporder.dat).
 */
public class ChapterOrder {
    public int mangaId = 0;
    public int chapterId = 0;
    public int pageCount = 0;
    public int price = 0;
    public int vipPrice = 0;
    public int priceCoins = 0;
    public int originalPriceCoins = 0;
    public String missionText = "";
    public int missionCtrlType = 0;
    public String missionCtrlParam = "";

    public static boolean save(ChapterOrder order, String fileName) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("mid", order.mangaId);
            obj.put("cid", order.chapterId);
            obj.put("pages", order.pageCount);
            obj.put("price", order.price);
            obj.put("vipprice", order.vipPrice);
            obj.put("coins", order.priceCoins);
            obj.put("origcoins", order.originalPriceCoins);
            obj.put("task", order.missionText);
            obj.put("taskctrltype", order.missionCtrlType);
            obj.put("taskctrlparam", order.missionCtrlParam);
            return FileUtil.writeFile(fileName, obj.toString());
        } catch (JSONException e) {
            return false;
        }
    }
}
