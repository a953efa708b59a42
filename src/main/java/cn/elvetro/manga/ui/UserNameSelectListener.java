package cn.elvetro.manga.ui;

import android.text.TextUtils;

import cn.elvetro.manga.logic.UserManager;

/**
 * Takes the user name chosen in the name view after a login that had none, stores the account
 * with it and finishes the login.
 */
class UserNameSelectListener implements ViewSetUserName.OnUserNameListener {
	final ActivityLogin activity;

	UserNameSelectListener(ActivityLogin activity) {
		this.activity = activity;
	}

	@Override
	public void onUserNameConfirm(String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		UserManager um = UserManager.getInstance();
		um.getUser().setUserName(name);
		um.saveUserInfo(activity);
		activity.onConfirmLogin();
	}
}
