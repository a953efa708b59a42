package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

/**
 * Cancels the dialog, then starts a background board task with a null argument.
 */
class MainBoardListener implements DialogInterface.OnClickListener {
    final HDActivityMain main;

    MainBoardListener(HDActivityMain main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.main.new BoardTask(null).executeOnThreadPool();
    }
}
