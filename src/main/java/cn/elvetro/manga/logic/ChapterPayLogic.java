package cn.elvetro.manga.logic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.BukaUtils;

import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.RechargeOption;

/**
 * Asks the server how a chapter priced priceRmb (fen) and priceBuka (coins) can be paid
 * (func_recharge_types).
 */
public class ChapterPayLogic {
    public PayInfoResult getPayInfo(int userId, String userKey, int priceRmb, int priceBuka) {
        JSONObject obj;
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_recharge_types");
            req.put("userid", userId);
            req.put("userkey", userKey);
            req.put("custom", priceRmb + "," + priceBuka);
            obj = BukaUtils.parseJsonObject(new MangaApi().postToServer(req.toString()));
        } catch (JSONException e) {
            return null;
        }
        if (obj == null) {
            return null;
        }
        PayInfoResult result = new PayInfoResult();
        result.code = BukaUtils.optInt(obj, "ret", -1);
        result.autoPayEnabled = BukaUtils.optInt(obj, "autopay", 0) == 1;
        JSONArray types = BukaUtils.optJsonArray(obj, "types");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = BukaUtils.optJsonObjectAt(types, i);
                RechargeOption option = new RechargeOption();
                option.id = BukaUtils.optInt(type, "id", 0);
                option.bukaAmount = BukaUtils.optInt(type, "value", 0);
                option.priceRmb = BukaUtils.optInt(type, "price", 0);
                option.desc = BukaUtils.optString(type, "name", "");
                result.rechargeOptions.add(option);
            }
        }
        JSONObject payWay = BukaUtils.optJsonObject(obj, "payway_config");
        JSONArray ways = payWay == null ? null : BukaUtils.optJsonArray(payWay, "ways");
        if (ways != null) {
            for (int i = 0; i < ways.length(); i++) {
                result.payWays.add(OrderPayWay.parse(BukaUtils.optJsonObjectAt(ways, i)));
            }
        }
        return result;
    }
}
