package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Makes the folder on screen the download folder.
 */
class MoveDirOkListener implements DialogInterface.OnClickListener {
    final ActivitySetDownloadDir activity;

    MoveDirOkListener(ActivitySetDownloadDir activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        ActivitySetDownloadDir.changeDownloadDir(this.activity, this.activity.currentDir);
    }
}
