package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Declines adding the manga to favorites and closes the reader.
 */
class ReaderCloseListener implements DialogInterface.OnClickListener {
    final ActivityBukaReader reader;

    ReaderCloseListener(ActivityBukaReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        reader.finish();
    }
}
