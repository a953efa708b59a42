package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the login screen before a comment on the goods can be written.
 */
class LoginPositiveListener implements DialogInterface.OnClickListener {
	final ActivityPhysicalGoods activity;

	LoginPositiveListener(ActivityPhysicalGoods activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, ActivityLogin.class));
	}
}
