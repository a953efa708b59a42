package cn.elvetro.manga.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A spinning wait dialog with a message from the resources; its listener hears when it closes.
 */
class WaitDialog extends ProgressDialog {

	WaitDialog(Context context) {
		super(context);
	}

	void setMessageRes(int resId) {
		setMessage(getContext().getString(resId));
	}

	void setListener(DialogInterface.OnDismissListener listener) {
		setOnDismissListener(listener);
	}
}
