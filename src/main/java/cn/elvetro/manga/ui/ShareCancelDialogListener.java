package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Cancels the dialog and keeps sharing.
 */
class ShareCancelDialogListener implements DialogInterface.OnClickListener {
	final ActivitySnapshotShare activity;

	ShareCancelDialogListener(ActivitySnapshotShare activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
