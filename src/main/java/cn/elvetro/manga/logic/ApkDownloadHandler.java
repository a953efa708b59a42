/*
 * Reacts to the download of an app's APK that belongs to a VIP task, keeping a notification in
 * step with the download and, on success, installing the package and following up.
 * onDownloadStarted replaces any existing notification for the app with a state-1 one.
 * onDownloadFinished clears it and then takes one of two paths. On success it installs the APK,
 * may queue an auto-launch, reports the mission to the server and records an app event. On a
 * nonzero error code it shows a state-2 notification.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.elvetro.manga.md.db.vip_task.RegisterTask;
import cn.elvetro.manga.md.db.vip_task.VipTaskDao;
import cn.elvetro.manga.md.model.viptask.VipTask;
import cn.elvetro.manga.service.TaskScheduler;
import cn.elvetro.manga.service.ChapterDownloader;
import cn.elvetro.manga.service.DownloadListener2;
import cn.elvetro.manga.service.SchedulerApi;

import app.util.BukaUtils;
import app.support.AppConstants;
import app.support2.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkDownloadHandler implements DownloadListener2 {
    private VipTask task;
    private Context appContext;
    private SchedulerApi callback;
    private VipTaskDao vipTaskDao;

    /**
     * Keeps the application context rather than the one passed in, so the handler does not hold on
     * to a shorter-lived context such as an Activity.
     */
    public ApkDownloadHandler(Context context, VipTask task, SchedulerApi callback) {
        this.task = task;
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        this.vipTaskDao = new VipTaskDao();
    }

    /**
     * Progress callbacks change nothing here; the notification shown on start stays as it is.
     */
    @Override
    public boolean onDownloadProgress(String key, int mangaId, int chapterId) {
        return true;
    }

    @Override
    public void onDownloadFinished(String key, int errorCode) {
        // The notification is keyed by the app id, the same id onDownloadStarted used, so the
        // in-progress notice is cleared whatever the outcome.
        BukaUtils.cancelNotification(appContext, task.app.appId);
        if (errorCode == 0) {
            ChapterDownloader.notifyDownloaded(task.app.appId);
            // The APK is looked up in the apps dir under the MD5 of the download key plus ".apk";
            // if no file is found there, nothing after this check runs, not even the server report
            // or the app event.
            final String apkPath = String.format("%s%s.apk", PathConfig.getAppsDir(), BukaUtils.md5(key));
            if (FileUtil.isPathValid(apkPath)) {
                BukaUtils.installApk(appContext, apkPath);
                ChapterDownloader.startInstallCheck(task.app.appId, task.app.bootParam);
                // Activation counts as done only when a record exists, both timestamps are set,
                // and lastRun minus firstOpen reaches duration seconds. For example, duration 30
                // needs a gap of at least 30000 ms, so a gap of 29999 ms still leads to the
                // auto-launch below.
                RegisterTask registerTask = vipTaskDao.findByTaskId(task.taskId);
                //未完成激活
                if (registerTask == null || registerTask.getFirstOpen() == null
                        || registerTask.getLastRun() == null
                        || registerTask.getLastRun().getTime() - registerTask.getFirstOpen().getTime()
                        < (registerTask.getDuration() * 1000)) {
                    //android 7.0以下，自动启动app任务
                    if (Build.VERSION.SDK_INT < 24 && callback != null) {
                        // The enqueue is posted to the UI thread; the callback is cast to
                        // TaskScheduler, so any other SchedulerApi will throw here.
                        AppConstants.runOnUiThread(new Runnable() {
                            // The delay passed on is playTime times 1000, e.g. a playTime of 15
                            // becomes 15000.
                            @Override
                            public void run() {
                                ((TaskScheduler) callback).enqueue(task.taskId, task.app.bootParam, task.playTime * 1000);
                            }
                        });
                    }
                }

                // The mission report runs whether or not activation is done. It needs UserManager
                // to hold a user object, since getUser() is dereferenced directly.
                int uid = UserManager.getInstance().getUser().getUserId();
                String ukey = UserManager.getInstance().getUser().getUserKey();
                MangaApi requester = new MangaApi();
                String request;
                // A JSONException while building the body leaves request null; that skips the
                // post, but the app event below is still reported.
                try {
                    JSONObject params = new JSONObject();
                    params.put("f", "func_mission_count");
                    params.put("userid", uid);
                    params.put("userkey", ukey);
                    params.put("itemid", task.taskId);
                    request = params.toString();
                } catch (JSONException e) {
                    request = null;
                }
                if (request != null) {
                    // The reply is only parsed and the parsed result is discarded, so a failed
                    // report does not change what happens next.
                    String jsonstr = requester.postToServer(request);
                    if (!TextUtils.isEmpty(jsonstr)) {
                        BaseResponse.parse(jsonstr);
                    }
                }
                // Reported after the server step, whatever that step's outcome.
                BukaUtils.reportAppEvent(task.app.appId, 4, 0, 0, "");
            }
        } else {
            // Any nonzero error code lands here; the downloaded file is not looked at in this
            // branch.
            BukaUtils.showOrderNotification(appContext, task.app.appId, task.app.name, 2);
        }
    }

    @Override
    public void onDownloadStarted(String key) {
        BukaUtils.cancelNotification(appContext, task.app.appId);
        BukaUtils.showOrderNotification(appContext, task.app.appId, task.app.name, 1);
    }
}
