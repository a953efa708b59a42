/*
 * Finishes the reader activity whenever the dialog this is attached to is dismissed, whichever way
 * the dismissal happens.
 */
package cn.elvetro.manga.ui;

import android.content.DialogInterface;

class ReaderDismissListener2 implements DialogInterface.OnDismissListener {

    final ActivityBukaReader reader;

    ReaderDismissListener2(ActivityBukaReader reader){
        this.reader = reader;
    }


    public void onDismiss(DialogInterface dialog) {
        this.reader.finish();
    }

}
