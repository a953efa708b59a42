package cn.elvetro.manga.logic;

/**
 * A recommended app with its download state: status 0 not downloaded, 1 downloading, 2 paused,
 * 4 downloaded, 5 installing, 6 installed.
 */
public class AppItem {
    public int appId = 0;
    public String name = "";
    public String logoUrl = "";
    public String packageName = "";
    public String fileName = "";
    public int size = 0;
    public int downloadId = 0;
    public int downloadedSize = 0;
    public int status = 0;
    public boolean stopRequested = false;

    public AppItem(AppInfo2 app) {
        this.appId = app.appId;
        this.name = app.name;
        this.logoUrl = app.logoUrl;
        this.packageName = app.bootParam;
        this.fileName = app.downloadUrl;
        this.size = app.size * 1024;
    }
}
