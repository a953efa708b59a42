/*
 * Holds four pricing fields read from a JSON string.
 */
package cn.elvetro.manga.logic;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo {
	public int  price; //单价	
	public int	num; //章数
	public int totalPrice; //总价
	public String extra; //扩展数据
	/**
	 * Returns null for null or empty input, or when any of price, num, totalPrice or extra is
	 * missing or mistyped; totalPrice is read as given, not computed.
	 */
	public static PriceInfo fromJson(String buyInfo2) {
		if (TextUtils.isEmpty(buyInfo2)) {
			return null;
		}
		JSONObject json;
		PriceInfo priceInfo = new PriceInfo();
		try {
			json = new JSONObject(buyInfo2);
			priceInfo.price = json.getInt("price");
			priceInfo.num = json.getInt("num");
			priceInfo.totalPrice = json.getInt("totalPrice");
			priceInfo.extra = json.getString("extra");
			return priceInfo;
		} catch (JSONException e) {
		}
		
		return null;
	}
}
