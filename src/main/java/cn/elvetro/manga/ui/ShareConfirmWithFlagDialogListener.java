package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Confirms the notice; when it asked whether to drop the share, the share screen closes.
 */
class ShareConfirmWithFlagDialogListener implements DialogInterface.OnClickListener {
	final ActivitySnapshotShare activity;
	final boolean cancelCurrent;

	ShareConfirmWithFlagDialogListener(ActivitySnapshotShare activity, boolean cancelCurrent) {
		this.activity = activity;
		this.cancelCurrent = cancelCurrent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (cancelCurrent) {
			activity.finish();
		}
	}
}
