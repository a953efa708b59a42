/*
 * Response with the user's coupons and the reward goods listed beside them.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.GoodsItem;
import cn.elvetro.manga.md.model.coupon.Coupon;

public class CouponListResult extends BaseResponse {
    public Coupon[] coupons;
    public GoodsItem[] rewards;
}
