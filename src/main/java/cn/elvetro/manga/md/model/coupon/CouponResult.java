/*
 * Response type that adds an array of coupons to what BaseResponse holds.
 */
package cn.elvetro.manga.md.model.coupon;

import cn.elvetro.manga.logic.BaseResponse;

public class CouponResult extends BaseResponse {
	public Coupon[] coupons;
}
