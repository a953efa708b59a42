/*
 * Response carrying a single Coupon on top of the BaseResponse fields.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.coupon.Coupon;

import java.io.Serializable;

public class CouponResult extends BaseResponse implements Serializable {
	public Coupon coupon;
}
