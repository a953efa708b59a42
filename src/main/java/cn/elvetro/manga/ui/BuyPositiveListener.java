package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the login screen for a purchase; its success (202, request 1003) starts the purchase
 * again.
 */
class BuyPositiveListener implements DialogInterface.OnClickListener {
	final ActivityPhysicalGoods activity;

	BuyPositiveListener(ActivityPhysicalGoods activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(activity, ActivityLogin.class), 1003);
	}
}
