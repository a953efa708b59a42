/*
 * Fetches the logged-in user's profile on a pool thread, using the user's title as the lookup key.
 * It then copies the response fields into the stored user, saves it and notifies the user manager.
 * Only one fetch runs at a time, because refresh cancels any unfinished earlier task first. The
 * response goes to the dialog helper whether or not it succeeded.
 */
package app.support2;

import android.content.Context;
import android.os.AsyncTask;

import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ServerResponse;
import cn.elvetro.manga.logic.UserManager;

/*
 * refreshes the info of the logged in user from the server
 */
public class UserInfoLoader {
    public UserInfoLoader(Context context) {
        this.context = context;
    }

    public void refresh() {
        // Without a valid login nothing is fetched, and any running task keeps going.
        if (!UserManager.getInstance().isLoginValid()) {
            return;
        }

        if (task != null) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                // AsyncTask skips onPostExecute for cancelled tasks, so a stale response never
                // overwrites the user.
                task.cancel(true);
            }
        }

        String userTitle = UserManager.getInstance().getUser().getTitle();
        task = new UserInfoTask(userTitle);
        task.executeOnThreadPool();
    }

    private class UserInfoTask extends ThreadPoolTask<Void, Void, ServerResponse> {
        private String url;

        public UserInfoTask(String url) {
            this.url = url;
        }

        @Override
        protected ServerResponse doInBackground(Void... params) {
            ServerResponse response = null;
            MangaApi mangaApi = new MangaApi();
            response = mangaApi.getUserInfoByKey(url);
            return response;
        }

        @Override
        protected void onPostExecute(ServerResponse response) {
            super.onPostExecute(response);
            // Only a retCode of 0 updates the user; a null or failed response leaves the stored
            // data untouched.
            if (response != null && response.retCode == 0) {
                // modify the user info
                ComicInfo userInfo = UserManager.getInstance().getUser();
                userInfo.setTagLine(response.head);
                userInfo.setStatus(response.gender);
                userInfo.setAuthorName(response.name);
                userInfo.setBannerUrl(response.area);
                userInfo.setShareUrl(response.birthday);
                userInfo.setNote(response.intro);
                userInfo.setLevel(response.mask);
                userInfo.setRemark(response.banner);
                userInfo.setPageNo(response.vipStatus);
                userInfo.setTotal(response.topicImageNum);
                userInfo.setPageSize(response.replyImageNum);
                userInfo.setIconUrl(response.mobPhone);

                UserManager.getInstance().copyUserInfo(userInfo);
                UserManager.getInstance().saveUserInfo(context);
                
                UserManager.getInstance().notifyLogout();
            }
            FileUtil.showDialogFor(context, response);
        }
    }

    private Context context;
    private UserInfoTask task;
}
