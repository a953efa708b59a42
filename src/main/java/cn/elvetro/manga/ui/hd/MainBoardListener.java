package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

/**
 * Cancels the dialog, then checks favourites and syncs history in the background.
 */
class MainBoardListener implements DialogInterface.OnClickListener {
    final HDActivityMain main;

    MainBoardListener(HDActivityMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.main.new InitTask().executeOnThreadPool();
    }
}
