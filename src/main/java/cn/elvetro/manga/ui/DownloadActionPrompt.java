package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks before starting or stopping downloads on the download list screen. Starting queues every
 * stopped or failed chapter again; stopping is handed to the listener.
 */
class DownloadActionPrompt {
    static final int START = 0;
    static final int STOP = 1;

    static void show(final ActivityDownload activity, final int type, final int actionId, boolean cancelable,
            final DownloadActionListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(type == START ? "开始全部下载？" : "停止下载？")
                .setCancelable(cancelable)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == START) {
                            if (activity.downloadService != null) {
                                activity.downloadService.retryAll(actionId);
                                activity.reload();
                            }
                        } else {
                            listener.onTaskAction(type, actionId, which);
                        }
                    }
                })
                .setNeutralButton("帮助", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.showHelp();
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
