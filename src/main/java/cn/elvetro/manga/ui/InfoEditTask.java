package cn.elvetro.manga.ui;

import android.widget.Toast;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;

/**
 * Sends the nickname picked in the profile screen's nickname dialog; on success it is stored with
 * the account and shown.
 */
class InfoEditTask extends ThreadPoolTask<Object, Void, SimpleResult> {
    final ActivityEditUserInfo activity;
    final String nickname;

    InfoEditTask(ActivityEditUserInfo activity, String nickname) {
        this.activity = activity;
        this.nickname = nickname;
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
        return new MangaApi().setUserInfo(AccountManager.getInstance().getUserInfo().getUserKey(), "name", nickname);
    }

    @Override
    protected void onPostExecute(SimpleResult result) {
        activity.progressBar.hide();
        if (result == null || result.retCode != 0) {
            Toast.makeText(activity, result != null && result.message != null ? result.message
                    : activity.getString(R.string.profile_save_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        AccountManager.getInstance().getUserInfo().setNickName(nickname);
        AccountManager.getInstance().saveUserInfo(activity);
        activity.nicknameText.setText(nickname);
    }
}
