/*
 * Accepts the path captured at construction: the directory picker returns it to its caller under
 * the extra result_path with RESULT_OK, then finishes.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class DirectorySelectListener implements DialogInterface.OnClickListener {
    final HDActivitySelectDirectory directory;
    final String path;

    DirectorySelectListener(HDActivitySelectDirectory directory, String path) {
        this.directory = directory;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("result_path", this.path);
        // The result has to be set before finish() so that the caller receives it.
        this.directory.setResult(Activity.RESULT_OK, intent);
        this.directory.finish();
    }
}
