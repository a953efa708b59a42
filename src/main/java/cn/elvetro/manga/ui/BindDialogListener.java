package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.DataSyncHelper;
import cn.elvetro.manga.logic.SessionManager;

/**
 * Closes the login with the choice of the bind dialog: when its box is checked the local data is
 * synced to the account just signed in.
 */
class BindDialogListener implements DialogInterface.OnClickListener {
	final ActivityLogin activity;
	final CheckBox checkBind;

	BindDialogListener(ActivityLogin activity, CheckBox checkBind, CheckBox checkOtherName) {
		this.activity = activity;
		this.checkBind = checkBind;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SessionManager.getInstance().update(AccountManager.getInstance().getUser().getUserId());
		if (checkBind.isChecked()) {
			DataSyncHelper.sync(activity);
		}
		activity.finishWithSuccess();
	}
}
