package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.view.View;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.ActivityUserOrder;

/**
 * Click handler on the physical-goods screen. With a valid login it opens ActivityUserOrder and
 * dismisses the activity's dialog. Without one it opens ActivityUserLogin and leaves the dialog
 * showing.
 */
class PhysicalGoodsOrderClickListener implements View.OnClickListener {
    final ActivityPhysicalGoods activity;

    PhysicalGoodsOrderClickListener(ActivityPhysicalGoods activityPhysicalGoods) {
        this.activity = activityPhysicalGoods;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (UserManager.getInstance().isLoginValid()) {
            this.activity.startActivity(new Intent(this.activity, ActivityUserOrder.class));
            this.activity.dialog.dismiss();
        } else {
            this.activity.startActivity(new Intent(this.activity, ActivityUserLogin.class));
        }
    }
}
