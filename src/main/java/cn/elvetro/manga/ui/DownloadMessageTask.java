package cn.elvetro.manga.ui;

import android.widget.Toast;

/**
 * Shows a message of the download service on the UI thread.
 */
class DownloadMessageTask implements Runnable {
    final ActivityRelatedRecom activity;
    final String msg;

    DownloadMessageTask(ActivityRelatedRecom activity, String msg) {
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public void run() {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
