package cn.elvetro.manga.ui;

import android.text.TextUtils;

import cn.elvetro.manga.logic.AccountManager;

/**
 * Takes the result of the profile screen's inline user name editor: a confirmed name is stored
 * with the account and shown; either way the editor closes.
 */
class UserNameEditListener {
    final ActivityEditUserInfo activity;

    UserNameEditListener(ActivityEditUserInfo activity) {
        this.activity = activity;
    }

    public void onUserNameConfirm(String name) {
        if (!TextUtils.isEmpty(name)) {
            AccountManager.getInstance().getUserInfo().setUserName(name);
            AccountManager.getInstance().saveUserInfo(activity);
            activity.updateUserInfoViews();
        }
        activity.endNameEditing();
    }

    public void onCancel() {
        activity.endNameEditing();
    }
}
