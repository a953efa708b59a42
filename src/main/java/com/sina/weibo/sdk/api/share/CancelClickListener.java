/*
 * Turns a dialog button click into a CancelListener callback, calling onCancel for every click
 * whichever dialog or button fired it.
 */
package com.sina.weibo.sdk.api.share;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final CancelListener   listener;

    CancelClickListener(CancelListener cancelListener) {
        listener = cancelListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null listener is allowed; clicks are then ignored.
        if (listener != null) {
            listener.onCancel();
        }
    }
}
