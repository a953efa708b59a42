/*
 * Download state for one app: AppInfo3's data plus the local APK path, progress, retry count and
 * finished flag.
 */
package cn.elvetro.manga.logic;

import app.util.BukaUtils;

public class DownloadTaskInfo extends AppInfo3 {
    public String apkPath;
    public boolean finished;
    public int progress;
    public int retryCount;

    public DownloadTaskInfo(AppInfo3 info) {
        this.appId = info.appId;
        this.logoUrl = info.logoUrl;
        this.title = info.title;
        // Size is multiplied by 1024, so 300 becomes 307200.
        this.size = info.size * 1024;
        this.downloadUrl = info.downloadUrl;
        this.bootParam = info.bootParam;
        this.text = info.text;
        this.picList = info.picList;
        this.rawJson = info.rawJson;
        this.rank = info.rank;
        this.progress = 0;
        this.retryCount = 0;
        // ApkDownloadCallback uses the same rule to locate the finished file, so both refer to the
        // same path for a given url.
        this.apkPath = String.format("%s%s.apk", PathConfig.getAppsDir(), BukaUtils.md5(info.downloadUrl));
        this.finished = false;
    }

    /**
     * Leaves every field at its default.
     */
    public DownloadTaskInfo() {
    }
}
