package cn.elvetro.manga.ui;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.HttpResponse;
import cn.elvetro.manga.md.model.json.KeyValuePair;

/**
 * Uploads the cropped avatar in the temporary file; the server answers with the new avatar url,
 * which is stored with the account and loaded.
 */
class UploadHeadTask extends ThreadPoolTask<Object, Void, String> {
    final ActivityEditUserInfo activity;
    final String userKey;

    UploadHeadTask(ActivityEditUserInfo activity, String userKey) {
        this.activity = activity;
        this.userKey = userKey;
    }

    void start(Object... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected void onPreExecute() {
        activity.progressBar.show();
    }

    @Override
    protected String doInBackground(Object... params) {
        if (!FileUtil.isPathValid(ActivityEditUserInfo.headTempPath)) {
            return null;
        }
        ArrayList<KeyValuePair> list = new ArrayList<KeyValuePair>();
        list.add(new KeyValuePair("userkey", userKey));
        list.add(new KeyValuePair("c", BukaUtils.md5(userKey + ",UPLOAD_SALT").toLowerCase()));
        HttpResponse response = BukaUtils.uploadFile("https://index.comics.example:8000/user_uploadhead.php", list, "file", ActivityEditUserInfo.headTempPath);
        return response.success ? null : response.msg.trim();
    }

    @Override
    protected void onPostExecute(String url) {
        activity.progressBar.hide();
        activity.clearHeadTemp();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, R.string.error_upload_file, Toast.LENGTH_SHORT).show();
            return;
        }
        // getAvatarUrl reads the head of the stored user
        AccountManager.getInstance().getUserInfo().setHead(url);
        AccountManager.getInstance().saveUserInfo(activity);
        activity.loadAvatar();
    }
}
