/*
 * Returns a typed folder path from the directory picker: the input text goes back under "path_key"
 * with result code 131, and the activity finishes.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

class SelectDirInputListener implements DialogInterface.OnClickListener {
    final ActivitySelectDir dir;
    final EditText input;

    SelectDirInputListener(ActivitySelectDir dir, EditText input){
        this.dir = dir;
        this.input = input;
    }

    public void onClick(DialogInterface inputDialog, int inputButton) {
        // Strips every trailing slash, so "/sdcard/manga//" becomes "/sdcard/manga" and "/"
        // becomes an empty string.
        String path = input.getText().toString().replaceAll("/+$", "");
        Intent data = new Intent();
        data.putExtra("path_key", path);
        this.dir.setResult(131, data);
        this.dir.finish();
    }
}
