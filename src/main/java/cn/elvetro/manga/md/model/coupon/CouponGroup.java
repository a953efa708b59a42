package cn.elvetro.manga.md.model.coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * items is never null after construction and starts empty.
 */
public class CouponGroup {
	public List<Coupon> items;
	public boolean hasMore;
	public boolean loaded;

	public CouponGroup() {
		items = new ArrayList<Coupon>();
	}
}
