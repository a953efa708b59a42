/*
 * Cancels this app's download notifications by fixed ids through the system NotificationManager
 * obtained once in the constructor.
 */
package cn.elvetro.manga.service;

import android.app.NotificationManager;
import android.content.Context;

public class DownloadNotifier {
    private Context context;
    private NotificationManager notificationManager;

    public DownloadNotifier(Context context) {
        this.context = context;
        // The string is the literal key for the notification system service.
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }

    public void cancelProgressNotification() {
        this.notificationManager.cancel(9);
    }

    public void cancelCompleteNotification() {
        this.notificationManager.cancel(7);
    }

    public void cancelErrorNotification() {
        this.notificationManager.cancel(8);
    }
}
