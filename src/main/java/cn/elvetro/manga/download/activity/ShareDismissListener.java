/*
 * Finishes the share screen shortly after its dialog closes.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.support.AppConstants;

class ShareDismissListener implements DialogInterface.OnDismissListener {
    final ActivityShare share;

    ShareDismissListener(ActivityShare share) {
        this.share = share;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                ShareDismissListener.this.share.finish();
            }
        };
        int delay = AppConstants.DEFAULT_DELAY;
        // Finishing is posted to the main looper 300 ms after dismissal rather than happening at
        // once.
        new Handler(Looper.getMainLooper()).postDelayed(finishTask, 300L);
    }
}
