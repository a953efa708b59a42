/*
 * Button handler that only cancels the dialog; the download item passed to the constructor is
 * ignored.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class DownloadTaskCancelListener implements DialogInterface.OnClickListener {
    DownloadTaskCancelListener(HDViewUserDownloadGrid.DownloadItem task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
