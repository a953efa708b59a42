package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Opens the path typed into the edit dialog.
 */
class NewDirConfirmListener implements DialogInterface.OnClickListener {
    final ActivitySetDownloadDir activity;
    final EditText input;

    NewDirConfirmListener(ActivitySetDownloadDir activity, EditText input){
        this.activity = activity;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.currentDir = input.getText().toString();
        this.activity.refreshDirList();
    }
}
