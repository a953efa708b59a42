package cn.elvetro.manga.ui;

import android.text.TextUtils;

import cn.elvetro.manga.logic.AccountManager;

/**
 * Takes the name confirmed in the profile screen's inline user name editor: it is stored with the
 * account and shown, and the editor closes.
 */
class UserNameEditListener implements ViewSetUserName.OnUserNameListener {
    final ActivityEditUserInfo activity;

    UserNameEditListener(ActivityEditUserInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onUserNameConfirm(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        AccountManager.getInstance().getUserInfo().setUserName(name);
        AccountManager.getInstance().saveUserInfo(activity);
        activity.updateUserInfoViews();
        activity.endNameEditing();
    }
}
