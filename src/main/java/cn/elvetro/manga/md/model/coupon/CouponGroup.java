package cn.elvetro.manga.md.model.coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * coupons is never null after construction and starts empty.
 */
public class CouponGroup {
	public List<Coupon> coupons;
	public boolean hasMore;
	public boolean loaded;
	public boolean usable;
	public boolean selected;

	public CouponGroup() {
		coupons = new ArrayList<Coupon>();
	}
}
