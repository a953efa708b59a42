/*
 * Deletes one download after the dialog is confirmed. Its single id is wrapped in a list so the
 * activity's batch delete can be reused.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import java.util.ArrayList;

class MangaDownloadsDeleteListener implements DialogInterface.OnClickListener {
    final ActivityMangaDownloads.DownloadItem item;

    MangaDownloadsDeleteListener(ActivityMangaDownloads.DownloadItem item) {
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<Integer> downloadIds = new ArrayList<>();
        downloadIds.add(this.item.id);
        this.item.activity.deleteDownloads(downloadIds);
    }
}
