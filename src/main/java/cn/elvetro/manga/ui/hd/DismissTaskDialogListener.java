/*
 * Button handler that only dismisses the dialog; the download item passed to the constructor is
 * ignored.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class DismissTaskDialogListener implements DialogInterface.OnClickListener {
    DismissTaskDialogListener(HDViewUserDownloadGrid.DownloadItem task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
