package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * The download service is lost: the download list screen closes.
 */
class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    final ActivityDownload activity;

    ErrorDialogOkListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
