package cn.elvetro.manga.ui;

import android.view.View;

/**
 * The start/stop button of the download list screen: starts everything when all is stopped,
 * else asks to stop all.
 */
class ActionButtonListener implements View.OnClickListener {
    final ActivityDownload activity;

    ActionButtonListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int status = activity.computeStatus();
        if (status == 5 || status == 6) {
            activity.startAll();
        } else {
            DownloadActionPrompt.show(activity, DownloadActionPrompt.STOP, 0, true, activity);
        }
    }
}
