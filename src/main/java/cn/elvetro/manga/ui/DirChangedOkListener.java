package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the folder screen once the new download folder has been confirmed.
 */
class DirChangedOkListener implements DialogInterface.OnClickListener {
    final ActivitySetDownloadDir activity;

    DirChangedOkListener(ActivitySetDownloadDir activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
