package cn.elvetro.manga.md.model.values;

import cn.elvetro.manga.md.model.coupon.Coupon;

/**
 * The coupon chosen in the coupon list, or null for "do not use". type is the list's cls: 1 for a
 * chapter of manga mid, 2 for goods goodsId of class clsId.
 */
public class CouponSelectEvent {
    public int type;
    public int mid;
    public int clsId;
    public int goodsId;
    public Coupon coupon;

    public CouponSelectEvent(int type, int mid, int clsId, int goodsId, Coupon coupon) {
        this.type = type;
        this.mid = mid;
        this.clsId = clsId;
        this.goodsId = goodsId;
        this.coupon = coupon;
    }
}
