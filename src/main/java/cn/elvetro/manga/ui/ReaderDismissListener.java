package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * When the reader's share dialog closes, the reader menu it was opened from is hidden too.
 */
class ReaderDismissListener implements DialogInterface.OnDismissListener {
    final ActivityBukaReader reader;

    ReaderDismissListener(ActivityBukaReader reader) {
        this.reader = reader;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (reader.readerMenu != null) {
            reader.readerMenu.hideMenu();
        }
    }
}
