/*
 * A click runs the coupons screen's normal back handling, the same as the back key.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

public final class UserCouponsBackClickListener implements View.OnClickListener {

    public final ActivityUserCoupons coupons;

    @Override
    public final void onClick(View view) {
        coupons.onBackPressed();
    }

    public UserCouponsBackClickListener(ActivityUserCoupons coupons) {
        this.coupons = coupons;
    }
}
