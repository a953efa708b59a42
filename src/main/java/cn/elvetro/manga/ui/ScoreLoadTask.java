package cn.elvetro.manga.ui;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ServerResponse;

/**
 * Loads the account's score ("reply_image_num" of the user info, as the login reads it) and
 * shows it; a failure asks whether to try again.
 */
class ScoreLoadTask extends ThreadPoolTask<Void, Void, ServerResponse> {
    final ActivityUserInfo activity;

    ScoreLoadTask(ActivityUserInfo activity) {
        this.activity = activity;
    }

    void executeTask(Void... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected ServerResponse doInBackground(Void... params) {
        return new MangaApi().getUserInfoByKey(AccountManager.getInstance().getUser().getUserKey());
    }

    @Override
    protected void onPostExecute(ServerResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        if (response == null || response.retCode != 0) {
            activity.showErrorDialog();
            return;
        }
        activity.updateScore(Math.max(response.replyImageNum, 0));
    }
}
