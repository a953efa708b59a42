/*
 * One payment way with platform, name, balance, summary and reduced price. It is read from JSON
 * and passed between Android components as a Parcelable.
 */
package cn.elvetro.manga.md.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.BukaUtils;

import org.json.JSONObject;

public class OrderPayWay implements Parcelable {
    public int platform;
    public String name;
    public int balance;
    public String summary;
    public int reducedPrice;

    public static OrderPayWay parse(JSONObject obj) {
        OrderPayWay pw = new OrderPayWay();
        // A missing plt gives -1 rather than 0, so 0 can still be a real platform value.
        pw.platform = BukaUtils.optInt(obj, "plt", -1);

        pw.name = BukaUtils.optString(obj, "name", "");
        pw.summary = BukaUtils.optString(obj, "summary", "");
        pw.balance = BukaUtils.optInt(obj, "balance", 0);
        pw.reducedPrice = BukaUtils.optInt(obj, "reduced_price", 0);
        return pw;
    }

    public OrderPayWay() {
    }

    /**
     * Android needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<OrderPayWay> CREATOR = new Parcelable.Creator<OrderPayWay>() {
        @Override
        public OrderPayWay createFromParcel(Parcel parcel) {
            return new OrderPayWay(parcel);
        }

        @Override
        public OrderPayWay[] newArray(int i) {
            return new OrderPayWay[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order. The Parcel constructor must read them back in exactly the
     * same order, or the values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(platform);
        parcel.writeString(name);
        parcel.writeString(summary);
        parcel.writeInt(balance);
        parcel.writeInt(reducedPrice);
    }

    /**
     * Mirror of writeToParcel: int, string, string, int, int.
     */
    OrderPayWay(Parcel parcel) {
        platform = parcel.readInt();
        name = parcel.readString();
        summary = parcel.readString();
        balance = parcel.readInt();
        reducedPrice = parcel.readInt();
    }
}
