package cn.elvetro.manga.ui;

import android.text.TextUtils;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ServerResponse;

/**
 * Loads the account's profile from the server into the stored user and shows it; a failure
 * leaves a retry in the status box.
 */
class LoadUserInfoTask extends ThreadPoolTask<Object, Void, ServerResponse> {
    final ActivityEditUserInfo activity;
    final String userKey;

    LoadUserInfoTask(ActivityEditUserInfo activity, String userKey) {
        this.activity = activity;
        this.userKey = userKey;
    }

    void start(Object... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingStatus();
    }

    @Override
    protected ServerResponse doInBackground(Object... params) {
        return new MangaApi().getUserInfoByKey(userKey);
    }

    @Override
    protected void onPostExecute(ServerResponse response) {
        if (response == null || response.retCode != 0) {
            activity.downloadStatusBox.showErrorWithRetry(R.string.main_load_failed, R.string.ui_load_no_network, 0);
            return;
        }
        ComicInfo user = AccountManager.getInstance().getUserInfo();
        user.setNickName(response.name);
        user.setGender(response.gender);
        user.setBirthday(response.birthday);
        user.setSignature(response.intro);
        user.setFlags(response.mask);
        if (!TextUtils.isEmpty(response.head)) {
            // getAvatarUrl reads the head of the stored user
            user.setHead(response.head);
        }
        AccountManager.getInstance().saveUserInfo(activity);
        activity.downloadStatusBox.hideBox();
        activity.updateUserInfoViews();
    }
}
