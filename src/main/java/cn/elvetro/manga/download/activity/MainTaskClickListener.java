/*
 * A dialog click starts the main screen's cache-clearing task with no parameters.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class MainTaskClickListener implements DialogInterface.OnClickListener {
    final ActivityMain main;

    MainTaskClickListener(ActivityMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.main.new ClearCacheTask().execute(new Void[0]);
    }
}
