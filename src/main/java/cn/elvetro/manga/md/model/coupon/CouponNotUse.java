package cn.elvetro.manga.md.model.coupon;

/**
 * The no-arg constructor leaves selected false.
 */
public class CouponNotUse {
    public boolean selected = false;
    public CouponNotUse() {}
    public CouponNotUse(boolean selected) {
        this.selected = selected;
    }
}
