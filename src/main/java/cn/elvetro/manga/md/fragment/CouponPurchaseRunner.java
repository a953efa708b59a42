/*
 * Runnable that, when run, passes the fragment's host activity and the captured coupon result to
 * FileUtil.showDialogFor.
 */
package cn.elvetro.manga.md.fragment;

import app.support2.FileUtil;

public final class CouponPurchaseRunner implements Runnable {
    public final FragmentUserCoupons fragment;
    public final cn.elvetro.manga.md.model.coupon.CouponResult coupon;

    public CouponPurchaseRunner(FragmentUserCoupons fragment, cn.elvetro.manga.md.model.coupon.CouponResult coupon) {
        this.fragment = fragment;
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        FileUtil.showDialogFor(fragment.getActivity(), coupon);
    }
}
