package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.UserManager;

/**
 * Cancels the dialog, then has the history sync manager queue all history of the current user,
 * looked up by user id.
 */
class MainCancelListener implements DialogInterface.OnClickListener {
    MainCancelListener(HDActivityMain main) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        HistorySyncManager.getInstance().queueAllHistory(UserManager.getInstance().getUser().getUserId());
    }
}
