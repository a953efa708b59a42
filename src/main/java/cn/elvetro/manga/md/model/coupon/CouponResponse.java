package cn.elvetro.manga.md.model.coupon;

/**
 * A coupon list reply: ret is 0 for success, items the coupons offered.
 */
public class CouponResponse {
    public int ret;
    public String msg;
    public Coupon[] items;
}
