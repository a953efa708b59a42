package cn.elvetro.manga.ui;

import android.widget.Toast;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;

/**
 * Sends the picked birthday ("yyyy-MM-dd"); on success it is stored with the account and shown.
 */
class SaveBirthdayTask extends ThreadPoolTask<Object, Void, SimpleResult> {
    final ActivityEditUserInfo activity;
    final String userKey;
    final String birthday;

    SaveBirthdayTask(ActivityEditUserInfo activity, String userKey, String birthday) {
        this.activity = activity;
        this.userKey = userKey;
        this.birthday = birthday;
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
        return new MangaApi().setUserInfo(userKey, "birthday", birthday);
    }

    @Override
    protected void onPostExecute(SimpleResult result) {
        activity.progressBar.hide();
        if (result == null || result.retCode != 0) {
            Toast.makeText(activity, result != null && result.message != null ? result.message
                    : activity.getString(R.string.profile_save_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        AccountManager.getInstance().getUserInfo().setBirthday(birthday);
        AccountManager.getInstance().saveUserInfo(activity);
        activity.birthdayText.setText(birthday);
    }
}
