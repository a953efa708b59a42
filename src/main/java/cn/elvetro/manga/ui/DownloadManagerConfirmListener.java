/*
 * Dialog button listener that dismisses the confirm dialog first and then starts deletion of the
 * chapters selected in the given ActivityDownloadManager.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;

class DownloadManagerConfirmListener implements DialogInterface.OnClickListener {
    final ActivityDownloadManager manager;

    DownloadManagerConfirmListener(ActivityDownloadManager mgr) {
        manager = mgr;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityDownloadManager.deleteSelectedChapters(manager);
    }
}
