package cn.elvetro.manga.ui;

import android.widget.Toast;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;

/**
 * Sends the new signature; on success it is stored with the account and the editor closes with
 * a true result.
 */
class SaveSignatureTask extends ThreadPoolTask<Object, Void, SimpleResult> {
    final ActivityEditSignature activity;
    final String userKey;
    final String signature;

    SaveSignatureTask(ActivityEditSignature activity, String userKey, String signature) {
        this.activity = activity;
        this.userKey = userKey;
        this.signature = signature;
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
        // The signature is the account's "intro" field.
        return new MangaApi().setUserInfo(userKey, "intro", signature);
    }

    @Override
    protected void onPostExecute(SimpleResult result) {
        activity.progressBar.hide();
        if (result == null || result.retCode != 0) {
            Toast.makeText(activity, result != null && result.message != null ? result.message
                    : activity.getString(R.string.profile_save_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        AccountManager.getInstance().getUserInfo().setSignature(signature);
        AccountManager.getInstance().saveUserInfo(activity);
        activity.finishWithResult(true);
        activity.finish();
    }
}
