package cn.elvetro.manga.md.model.coupon;

/**
 * The no-arg constructor leaves enabled false.
 */
public class CouponNotUse {
    public boolean enabled = false;
    public CouponNotUse() {}
    public CouponNotUse(boolean enabled) {
        this.enabled = enabled;
    }
}
