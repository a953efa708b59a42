package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Confirms downloading the selected chapters; the network condition is checked before they are
 * queued.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final ActivityDetail activity;

    DownloadConfirmListener(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.downloadButton.setEnabled(true);
        NetConditionPrompt.show(activity, NetConditionPrompt.TYPE_DOWNLOAD, 0, true, activity);
    }
}
