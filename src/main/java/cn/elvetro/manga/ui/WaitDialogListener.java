package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Forgets the goods screen's wait dialog once it closes, so a later payment can show it again.
 */
class WaitDialogListener implements DialogInterface.OnDismissListener {
	final ActivityPhysicalGoods activity;

	WaitDialogListener(ActivityPhysicalGoods activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.waitDialog = null;
	}
}
