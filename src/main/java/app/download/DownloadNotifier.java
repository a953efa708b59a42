/*
 * Downloads an APK for a given URL through a bound service, shows the progress in a status-bar
 * notification and starts installation once the file is present. The constructor binds to
 * ServiceMain; when connected, installIfReady either installs an existing readable APK or asks the
 * service to download it with this object as the listener. The listener callbacks build the
 * notification on start, refresh it on progress and, on finish, unbind, remove the notification
 * and install the file. The APK path is the apps directory plus the MD5 of the URL, so one URL
 * always maps to the same file.
 */
package app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.TextUtils;

import app.support2.FileUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.download.activity.ActivityDownloadDialog;
import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.DownloadListener2;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.service.ServiceModule;

public class DownloadNotifier implements DownloadListener2 {
    /**
     * Held as the application context, so the binding and notification keep no activity
     * referenced.
     */
    private Context context;
    private DownloadServiceConnection connection = new DownloadServiceConnection();
    private String url;
    private String name;
    /**
     * Set when the service connects; installIfReady does nothing while it is null.
     */
    private ServiceModule downloadService;

    /**
     * Created in onDownloadStarted and used by updateProgress, so progress callbacks must follow
     * the start callback.
     */
    private Notification.Builder builder;
    private NotificationManager manager;

    public DownloadNotifier(Context context, String url, String name) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.name = name;

        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // BIND_AUTO_CREATE starts the service if needed; the work continues in the connection
        // callback.
        this.context.bindService(new Intent(this.context, ServiceMain.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rebuilds and reposts the notification under id 12, replacing the previous one. With a total
     * of 0 or less only the title shows, as for the (0, 0) call from onDownloadStarted; with total
     * 2048 and 512 downloaded the bar is a quarter full and the text shows both formatted sizes.
     */
    private void updateProgress(int total, int downloadSize) {
        if (total > 0) {
            String progress = context.getString(R.string.downloadDialogProgress,
                    BukaUtils.formatFileSize(downloadSize), BukaUtils.formatFileSize(total));
            builder.setContentText(progress);
            builder.setProgress(total, downloadSize, false);
        }

        Notification notification = builder.build();
        manager.notify(12, notification);
    }

    public void onDownloadStarted(String path) {
        String title;
        // A generic title is used when no name was given.
        if (TextUtils.isEmpty(name)) {
            title = context.getString(R.string.downloadNoticeInintTitle);
        } else {
            title = context.getString(R.string.downloadNoticeStartTitle2, name);
        }

        Intent i = new Intent();
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP removes
        // any activities above an existing dialog.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setClass(context, ActivityDownloadDialog.class);
        i.putExtra("url", url);
        i.putExtra("name", name);

        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 12 and replaces its
        // extras, so the latest url and name are used.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 12, i, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_status);
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());
        // Ongoing, so the user can't swipe it away; onDownloadFinished cancels it.
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntent);

        updateProgress(0, 0);
    }

    /**
     * The callback supplies the size before the total, while updateProgress takes the total first;
     * the result is always true.
     */
    public boolean onDownloadProgress(String path, int downloadSize, int total) {
        updateProgress(total, downloadSize);
        return true;
    }

    /**
     * Code 0 counts as success; any other code only releases the binding and removes the
     * notification.
     */
    public void onDownloadFinished(String saveTo, int code) {
        context.unbindService(connection);
        manager.cancel(12);

        if (code == 0) {
            String localPath = String.format("%s%s.apk", PathConfig.getAppsDir(),
                    BukaUtils.md5(url));
            // Installs only when the downloaded file has content, at the same MD5-based path that
            // installIfReady uses.
            if (FileUtil.hasFileContent(localPath)) {
                BukaUtils.installApk(context, localPath);
            }
        }
    }

    /**
     * Static helper that lets the inner connection class unbind through the outer instance.
     */
    static void unbindSelf(DownloadNotifier self) {
        self.context.unbindService(self.connection);
    }

    /**
     * Needs a connected service and a non-empty URL. A missing or empty file starts a download, a
     * readable APK whose package is not installed is installed, and an already installed package
     * leaves nothing to do.
     */
    public void installIfReady() {
        if (downloadService == null || TextUtils.isEmpty(url)) {
            return;
        }

        String localPath = String.format("%s%s.apk", PathConfig.getAppsDir(), BukaUtils.md5(url));
        if (!FileUtil.hasFileContent(localPath)) {
            ((AppDownloadService) downloadService).download(url, localPath, true, this);
        } else {
            // getPackageArchiveInfo returns null for an unreadable APK, in which case the file is
            // downloaded again.
            PackageInfo appInfo = context.getPackageManager().getPackageArchiveInfo(localPath, 0);
            if (appInfo == null) {
                new java.io.File(localPath).delete();
                ((AppDownloadService) downloadService).download(url, localPath, true, this);
            } else if (!BukaUtils.isAppInstalled(context, appInfo.packageName)) {
                BukaUtils.installApk(context, localPath);
            }
        }
    }

    /**
     * Passes the service binding back to the notifier; the binder is cast to ServiceBinder.
     */
    private class DownloadServiceConnection implements ServiceConnection {
        private DownloadServiceConnection() {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                // installIfReady casts this module to AppDownloadService, so the binder must
                // supply that type.
                downloadService = ((ServiceBinder) service).getNotifyService();
                installIfReady();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // Losing the service also releases the binding.
            DownloadNotifier.unbindSelf(DownloadNotifier.this);
        }
    }
}
