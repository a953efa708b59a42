package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog handler on the physical-goods screen that opens ActivityUserLogin through
 * startActivityForResult with request code 1003. The login outcome thus comes back to the
 * activity's onActivityResult; the button index is ignored.
 */
class PhysicalGoodsLoginClickListener implements DialogInterface.OnClickListener {
    final ActivityPhysicalGoods activity;

    PhysicalGoodsLoginClickListener(ActivityPhysicalGoods activityPhysicalGoods) {
        this.activity = activityPhysicalGoods;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startActivityForResult(new Intent(this.activity, ActivityUserLogin.class), 1003);
    }
}
