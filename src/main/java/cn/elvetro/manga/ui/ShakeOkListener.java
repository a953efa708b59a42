package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the login screen; the shake is handled again after the user comes back.
 */
class ShakeOkListener implements DialogInterface.OnClickListener {
	final ActivityShake activity;

	ShakeOkListener(ActivityShake activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cancelShaking();
		activity.startActivity(new Intent(activity, ActivityLogin.class));
	}
}
