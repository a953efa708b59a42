/*
 * Toolbar back for ActivityBukaRecharge: the click goes through onBackPressed, so any back
 * handling the activity overrides runs instead of a plain finish.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

public final class BukaRechargeBackListener implements View.OnClickListener {
    public final ActivityBukaRecharge activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public BukaRechargeBackListener(ActivityBukaRecharge activityBukaRecharge) {
        this.activity = activityBukaRecharge;
    }
}
