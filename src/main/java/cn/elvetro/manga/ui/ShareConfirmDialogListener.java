package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the notice; the share screen stays.
 */
class ShareConfirmDialogListener implements DialogInterface.OnClickListener {
	final ActivitySnapshotShare activity;

	ShareConfirmDialogListener(ActivitySnapshotShare activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
