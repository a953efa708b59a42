package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Drops the shake, so the user can shake again; also when the dialog is closed with back.
 */
class ShakeCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final ActivityShake activity;

	ShakeCancelListener(ActivityShake activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cancelShaking();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.cancelShaking();
	}
}
