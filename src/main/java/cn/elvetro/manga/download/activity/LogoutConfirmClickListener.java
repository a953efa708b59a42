/*
 * When logout is confirmed, queues the whole reading history of the current user for sync.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.UserManager;

class LogoutConfirmClickListener implements DialogInterface.OnClickListener {
    LogoutConfirmClickListener(ActivityMain main) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // This needs getUser() to return the current user. The activity passed to the constructor
        // is not kept.
        HistorySyncManager.getInstance().queueAllHistory(UserManager.getInstance().getUser().getUserId());
    }
}
