package cn.elvetro.manga.logic;

import app.util.BukaUtils;

/**
 * A recommended app with its download task: status 0 not downloaded, 1 downloading, 2 paused,
 * 4 downloaded, 5 installing, 6 installed.
 */
public class AppItem extends DownloadTaskInfo {
    public String name = "";
    public String packageName = "";
    public String fileName = "";
    public int downloadId = 0;
    public int downloadedSize = 0;
    public int status = 0;
    public boolean stopRequested = false;

    public AppItem(AppInfo2 app) {
        this.appId = app.appId;
        this.name = app.name;
        this.title = app.name;
        this.logoUrl = app.logoUrl;
        this.packageName = app.bootParam;
        this.bootParam = app.bootParam;
        this.downloadUrl = app.downloadUrl;
        this.fileName = app.downloadUrl;
        this.size = app.size * 1024;
        this.apkPath = String.format("%s%s.apk", PathConfig.getAppsDir(), BukaUtils.md5(app.downloadUrl));
    }
}
