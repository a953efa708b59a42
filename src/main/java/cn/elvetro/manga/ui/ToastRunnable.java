package cn.elvetro.manga.ui;

import android.widget.Toast;

/**
 * Shows a short toast; posted to the UI thread from the comment upload.
 */
class ToastRunnable implements Runnable {
    final ActivityPostComment activity;
    final String text;

    ToastRunnable(ActivityPostComment activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
