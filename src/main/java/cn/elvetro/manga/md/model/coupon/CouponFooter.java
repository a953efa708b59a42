/*
 * Declares an empty class with no fields or methods.
 */
package cn.elvetro.manga.md.model.coupon;

public class CouponFooter {
}
