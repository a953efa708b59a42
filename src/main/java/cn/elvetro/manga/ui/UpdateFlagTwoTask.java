package cn.elvetro.manga.ui;

import android.widget.Toast;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.RequestResult;

/**
 * Toggles the second privacy flag of the account on the server; if that fails, the second check
 * box is turned back.
 */
class UpdateFlagTwoTask extends ThreadPoolTask<Object, Void, RequestResult> {
    final ActivityEditUserInfo activity;
    final int flag;

    UpdateFlagTwoTask(ActivityEditUserInfo activity, int flag) {
        this.activity = activity;
        this.flag = flag;
    }

    void start(Object... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected RequestResult doInBackground(Object... params) {
        return activity.requestUpdateFlags(flag);
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        if (result == null || result.code != 0) {
            activity.flagTwoCheck.setChecked(!activity.flagTwoCheck.isChecked());
            Toast.makeText(activity, R.string.profile_save_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
