/*
 * Holds a coupon parsed from JSON, which can be cloned, passed between Android components as a
 * Parcelable and used to price a purchase in coins. The two compute methods read type and value.
 * Type 1 treats value as the fraction taken off, 2 as a fixed amount off and 4 as the price left
 * to pay, while 3 takes nothing off. computeCeilDiscount returns the amount taken off, rounding
 * up, and computeFloorDiscount returns the amount left to pay, rounding down.
 */
package cn.elvetro.manga.md.model.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.util.BukaUtils;

/**
 * Field comments name the JSON keys used by parse. Missing keys default to 0 or "".
 */
public class Coupon implements Cloneable, Parcelable {
	public int id;// ("cid");
	public String name;// ("name");
	public String description;// ("info");
	public String startDate;// ("start");
	public String endDate;// ("end");
	public String useDate;// ("usedate");
	public int goodsId;// ("goodsid");
	public int type;// ("type");
	public double value;// ("value");
	public int status;// ("status");
	public int minPrice;// ("min_price");
	public String minus;// ("minus");
	public int rank;// ("rank");

	public static Coupon parse(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;
		Coupon coupon = new Coupon();
		coupon.id = BukaUtils.optInt(jsonObj, "cid", 0);
		coupon.name = BukaUtils.optString(jsonObj, "name", "");
		coupon.description = BukaUtils.optString(jsonObj, "info", "");
		coupon.startDate = BukaUtils.optString(jsonObj, "start", "");
		coupon.endDate = BukaUtils.optString(jsonObj, "end", "");
		coupon.useDate = BukaUtils.optString(jsonObj, "usedate", "");
		coupon.goodsId = BukaUtils.optInt(jsonObj, "goodsid", 0);
		coupon.type = BukaUtils.optInt(jsonObj, "type", 0);
		coupon.value = BukaUtils.optDouble(jsonObj, "value", 0);
		coupon.status = BukaUtils.optInt(jsonObj, "status", 0);
		coupon.minPrice = BukaUtils.optInt(jsonObj, "min_price", 0);
		coupon.minus = BukaUtils.optString(jsonObj, "minus", "");
		coupon.rank = BukaUtils.optInt(jsonObj, "rank", 0);
		return coupon;
	}
	
	/**
	 * Same as parse, except goodsId is read from the "mid" key instead of "goodsid".
	 */
	public static Coupon parseMangaCoupon(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;
		Coupon coupon = new Coupon();
		coupon.id = BukaUtils.optInt(jsonObj, "cid", 0);
		coupon.name = BukaUtils.optString(jsonObj, "name", "");
		coupon.description = BukaUtils.optString(jsonObj, "info", "");
		coupon.startDate = BukaUtils.optString(jsonObj, "start", "");
		coupon.endDate = BukaUtils.optString(jsonObj, "end", "");
		coupon.useDate = BukaUtils.optString(jsonObj, "usedate", "");
		coupon.goodsId = BukaUtils.optInt(jsonObj, "mid", 0);
		coupon.type = BukaUtils.optInt(jsonObj, "type", 0);
		coupon.value = BukaUtils.optDouble(jsonObj, "value", 0);
		coupon.status = BukaUtils.optInt(jsonObj, "status", 0);
		coupon.minPrice = BukaUtils.optInt(jsonObj, "min_price", 0);
		coupon.minus = BukaUtils.optString(jsonObj, "minus", "");
		coupon.rank = BukaUtils.optInt(jsonObj, "rank", 0);
		return coupon;
	}

	/**
	 * Makes a shallow field copy through Object.clone; any failure is caught and gives null.
	 */
	public Coupon copy() {
		Coupon copy = null;
		try {
			copy = (Coupon) super.clone();
		} catch (CloneNotSupportedException e) {
		} catch (ClassCastException e) {
		}
		return copy;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Coupon o = null;
		try {
			o = (Coupon) super.clone();
		} catch (CloneNotSupportedException e) {
		} catch (ClassCastException e) {
		}
		return o;
	}

	/**
	 * 计算优惠减免的币(多给优惠)
	 * 
	 * @param originPrice
	 *            需要减免优惠的币
	 * @return 优惠券减免的币
	 */
	public int computeCeilDiscount(int originPrice) {
		int discountPrice = originPrice;
		switch (type) {
		case 1: {
			// 折扣的币
			discountPrice = (int) Math.ceil(value * originPrice);
			break;
		}
		case 2: {
			// 直接减币
			discountPrice = (int) value;
			break;
		}
		case 3: {
			discountPrice = 0;
			break;
		}
		case 4: {
			int minusValue = (int) value;
			// value is the price left to pay, so value 6 on price 10 takes 4 off, and value 12
			// takes 0 off.
			if (minusValue <= originPrice) {
				discountPrice = originPrice - minusValue;
			} else {
				discountPrice = 0;
			}
			break;
		}
		// An unknown type returns originPrice, meaning the whole price is taken off.
		default: {
			// 未知的优惠券类型
			break;
		}
		}
		return discountPrice;
	}

	/**
	 * 计算减免后的币(多免费)
	 * 
	 * @param originPrice
	 *            需要减免的币
	 * @return 减去优惠券后的币
	 */
	public int computeFloorDiscount(int originPrice) {
		int discountPrice = originPrice;
		switch (type) {
		case 1: {
			// 折扣的币
			double discount = 1.0d - value;
			// With value 0.25 and originPrice 10, 7.5 rounds down to 7 coins to pay, which matches
			// the 3 taken off by computeCeilDiscount.
			discountPrice = (int) Math.floor(discount * originPrice);
			break;
		}
		case 2: {
			// 直接减币
			discountPrice = originPrice - (int) value;
			break;
		}
		case 3: {
			discountPrice = originPrice;
			break;
		}
		case 4: {
			discountPrice = (int) value;
			break;
		}
		// An unknown type leaves 0 to pay, mirroring computeCeilDiscount taking off the full
		// price.
		default: {
			// 未知的优惠券类型
			discountPrice = 0;
			break;
		}
		}
		return discountPrice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// minus and rank are not written, so a coupon rebuilt from a Parcel has minus null and
		// rank 0.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(useDate);
		dest.writeInt(goodsId);
		dest.writeInt(type);
		dest.writeDouble(value);
		dest.writeInt(status);
		dest.writeInt(minPrice);
	}

	public Coupon() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; any change there must be
	 * made here too.
	 */
	public Coupon(Parcel source) {
		id = source.readInt();
		name = source.readString();
		description = source.readString();
		startDate = source.readString();
		endDate = source.readString();
		useDate = source.readString();
		goodsId = source.readInt();
		type = source.readInt();
		value = source.readDouble();
		status = source.readInt();
		minPrice = source.readInt();
	}

	/**
	 * Android uses this to rebuild coupons through the Parcel constructor.
	 */
	public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel in) {
			return new Coupon(in);
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
