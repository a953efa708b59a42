package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Checks for a new version of the app. Stand-in: new versions are published through the vendor's
 * update service, which is not part of this build, so every check finds the installed version to
 * be the latest.
 */
public class UpdateChecker {
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingResult;

    /**
     * silent: an automatic check, which tells the user nothing unless an update exists.
     */
    public void checkUpdate(final Context context, final boolean silent) {
        cancelCheck();
        pendingResult = new Runnable() {
            @Override
            public void run() {
                pendingResult = null;
                if (!silent) {
                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        };
        handler.post(pendingResult);
    }

    public void cancelCheck() {
        if (pendingResult != null) {
            handler.removeCallbacks(pendingResult);
            pendingResult = null;
        }
    }
}
