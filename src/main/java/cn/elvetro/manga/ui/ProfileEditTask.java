package cn.elvetro.manga.ui;

import android.widget.Toast;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;

/**
 * Sends the gender picked in the profile screen's gender dialog; on success it is stored with the
 * account and shown.
 */
class ProfileEditTask extends ThreadPoolTask<Object, Void, SimpleResult> {
    final ActivityEditUserInfo activity;
    final int gender;

    ProfileEditTask(ActivityEditUserInfo activity, int gender) {
        this.activity = activity;
        this.gender = gender;
    }

    void start(Object... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected void onPreExecute() {
        activity.progressBar.show();
    }

    @Override
    protected SimpleResult doInBackground(Object... params) {
        return new MangaApi().setUserInfo(AccountManager.getInstance().getUserInfo().getUserKey(), "gender", String.valueOf(gender));
    }

    @Override
    protected void onPostExecute(SimpleResult result) {
        activity.progressBar.hide();
        if (result == null || result.retCode != 0) {
            Toast.makeText(activity, result != null && result.message != null ? result.message
                    : activity.getString(R.string.profile_save_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        AccountManager.getInstance().getUserInfo().setGender(gender);
        AccountManager.getInstance().saveUserInfo(activity);
        activity.updateUserInfoViews();
    }
}
