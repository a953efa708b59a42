/*
 * Reacts to an APK download for one manga id by switching its notification and, on success,
 * installing the file. The mangaId doubles as the notification id, so each callback cancels the
 * current notification before showing the next state.
 */
package cn.elvetro.manga.logic;

import android.content.Context;

import app.support2.FileUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.service.ChapterDownloader;
import cn.elvetro.manga.service.DownloadListener2;

public class ApkDownloadCallback implements DownloadListener2 {
    /**
     * Set to the application context, so the callback holds no shorter-lived context.
     */
    private Context context = null;
    private int mangaId = 0;
    private String title = "";
    private String downloadUrl = "";

    public ApkDownloadCallback(Context context, int mangaId, String title, String downloadUrl) {
        this.mangaId = mangaId;
        this.title = title;
        this.context = context.getApplicationContext();
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onDownloadFinished(String url, int result) {
        BukaUtils.cancelNotification(this.context, this.mangaId);
        // Result 0 is success; any other value shows the order notification with state 2.
        if (result == 0) {
            // Uses the same path rule as DownloadTaskInfo.apkPath: the apps directory, then the
            // md5 of the url, then ".apk".
            String apkPath = String.format("%s%s.apk", PathConfig.getAppsDir(), BukaUtils.md5(url));
            ChapterDownloader.notifyDownloaded(this.mangaId);
            // The install, the event-4 report and the install check happen only when the file
            // exists with content; otherwise nothing more is done.
            if (FileUtil.hasFileContent(apkPath)) {
                BukaUtils.installApk(this.context, apkPath);
                StatsReporter.getInstance().getClass();
                BukaUtils.reportAppEvent(this.mangaId, 4, 0, 0, "");
                StatsReporter.getInstance().getClass();
                ChapterDownloader.startInstallCheck(this.mangaId, this.downloadUrl);
                return;
            }
            return;
        }
        BukaUtils.showOrderNotification(this.context, this.mangaId, this.title, 2);
    }

    @Override
    public void onDownloadStarted(String url) {
        BukaUtils.cancelNotification(this.context, this.mangaId);
        // State 1 marks the download as started.
        BukaUtils.showOrderNotification(this.context, this.mangaId, this.title, 1);
    }

    @Override
    public boolean onDownloadProgress(String url, int retryCount, int statusCode) {
        // Returns true for every progress report.
        return true;
    }
}
