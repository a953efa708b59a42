package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Drops the shake, so the user can shake again.
 */
class ShakeCancelListener implements DialogInterface.OnClickListener {
	final ActivityShake activity;

	ShakeCancelListener(ActivityShake activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cancelShaking();
	}
}
