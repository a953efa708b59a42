/*
 * Confirms the directory picker's current folder. Any button reaches this, since which is ignored;
 * it returns currentPath under "path_key" with result code 131, then finishes the activity.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;

class SelectDirConfirmListener implements DialogInterface.OnClickListener {
    final ActivitySelectDir activity;

    SelectDirConfirmListener(ActivitySelectDir activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        String path = this.activity.currentPath;
        Intent data = new Intent();
        data.putExtra("path_key", path);
        this.activity.setResult(131, data);
        this.activity.finish();
    }
}
