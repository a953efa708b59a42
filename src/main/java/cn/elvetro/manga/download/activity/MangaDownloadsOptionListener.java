/*
 * Carries out the action picked from a downloaded manga's option menu. The options array maps each
 * menu position to an action code: 0 delete, 1 pause, 2 download again through the quality dialog,
 * 3 open the download manager for this manga. The item supplies the manga id, title, state and
 * owning activity, and the activity's bound service is used for queue checks.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.service.DownloadManager;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.ui.ActivityDownloadManager;
import cn.elvetro.manga.ui.DownloadQualityDialog;

class MangaDownloadsOptionListener implements DialogInterface.OnClickListener {
    /**
     * Maps each dialog row index to an action code. This lets the menu show a subset of actions in
     * any order.
     */
    final int[] options;
    final ActivityMangaDownloads.DownloadItem item;

    MangaDownloadsOptionListener(ActivityMangaDownloads activityMangaDownloads, int[] options, ActivityMangaDownloads.DownloadItem downloadItem) {
        this.options = options;
        this.item = downloadItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Clicks outside the options array, such as a button index, do nothing.
        if (whichButton < this.options.length) {
            switch (this.options[whichButton]) {
                case 0:
                    // A manga still queued in the service cannot be deleted. Instead, a notice
                    // dialog is shown and the method returns. If no service is bound, this check
                    // is skipped and deletion goes straight to confirmation.
                    if (this.item.activity.service != null) {
                        DownloadService service = this.item.activity.service;
                        int mangaId = this.item.id;
                        if (((DownloadManager) service).isChapterQueued(mangaId)) {
                            Activity activity = this.item.activity;
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getString(R.string.download_delete_downloading_dlg_msg));
                            builder.setTitle(activity.getString(R.string.alert_diag_title));
                            builder.setPositiveButton(activity.getString(R.string.ok), null);
                            builder.show();
                            return;
                        }
                    }
                    // Deletion needs a second confirmation, showing the manga title. The actual
                    // delete runs in MangaDownloadsDeleteListener when OK is pressed.
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this.item.activity);
                    confirmBuilder.setMessage(this.item.activity.getString(R.string.download_del_single_dlg_msg, new Object[]{this.item.title}));
                    confirmBuilder.setCancelable(true);
                    confirmBuilder.setPositiveButton(this.item.activity.getString(R.string.ok), new MangaDownloadsDeleteListener(this.item));
                    confirmBuilder.setNegativeButton(this.item.activity.getString(R.string.cancel), null);
                    confirmBuilder.show();
                    return;
                case 1:
                    this.item.pause();
                    return;
                case 2:
                    ActivityMangaDownloads.DownloadItem downloadItem = this.item;
                    // Without a bound service, or when the item's state is 1 or 5, the click is
                    // ignored.
                    if (downloadItem.activity.service == null) {
                        return;
                    }
                    int state = downloadItem.state;
                    if (state == 1 || state == 5) {
                        return;
                    }
                    // The unmounted-storage warning is only shown; the quality dialog still opens
                    // after it.
                    if (!PathConfig.isSdMounted()) {
                        AlertDialog.Builder warningBuilder = new AlertDialog.Builder(this.item.activity);
                        warningBuilder.setMessage(this.item.activity.getResources().getString(R.string.app_sd_umounted));
                        warningBuilder.setCancelable(false);
                        warningBuilder.setPositiveButton(this.item.activity.getResources().getString(R.string.ok), null);
                        warningBuilder.show();
                    }
                    ActivityMangaDownloads activityMangaDownloads = this.item.activity;
                    // Arguments 0, the manga id and false are passed, and the activity's
                    // menuListener receives the chosen quality.
                    DownloadQualityDialog.showQualityDialog(activityMangaDownloads, 0, this.item.id, false, activityMangaDownloads.menuListener);
                    return;
                case 3:
                    ActivityMangaDownloads.DownloadItem downloadItem2 = this.item;
                    Intent intent = new Intent();
                    // The download manager reads these extras. Refer 0 and request code 0 mark
                    // this screen as the origin.
                    intent.putExtra("downLoadMarMangaId", downloadItem2.id);
                    intent.putExtra("downLoadMarMangaTitle", downloadItem2.title);
                    intent.putExtra("refer", 0);
                    intent.setClass(downloadItem2.activity, ActivityDownloadManager.class);
                    downloadItem2.activity.startActivityForResult(intent, 0);
                    return;
                default:
                    return;
            }
        }
    }
}
