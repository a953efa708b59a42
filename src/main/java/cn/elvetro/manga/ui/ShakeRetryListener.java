package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cn.elvetro.manga.logic.AccountManager;

/**
 * Reloads the account: status 2 needs a new login, any other status a sync of the account.
 */
class ShakeRetryListener implements DialogInterface.OnClickListener {
	final ActivityShake activity;
	final int status;

	ShakeRetryListener(ActivityShake activity, int status) {
		this.activity = activity;
		this.status = status;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cancelShaking();
		if (status == 2) {
			activity.startActivity(new Intent(activity, ActivityLogin.class));
		} else {
			AccountManager.sync(activity);
		}
	}
}
