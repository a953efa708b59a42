/*
 * Finishes ActivityVip whenever the dialog closes, whether by a button, the back key or a dismiss
 * call.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class VipDismissListener implements DialogInterface.OnDismissListener {
    final ActivityVip activity;

    VipDismissListener(ActivityVip activityVip) {
        this.activity = activityVip;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
