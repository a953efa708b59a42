package cn.elvetro.manga.md.model.values;

import cn.elvetro.manga.md.model.coupon.Coupon;

/**
 * Holds no fields. The constructor takes five values and keeps none of them.
 */
public class CouponTicket {
    public CouponTicket(int t, int start, int size, boolean success, Coupon coupon) {}
}
