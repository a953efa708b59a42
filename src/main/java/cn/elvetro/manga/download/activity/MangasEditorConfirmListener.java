/*
 * Passes the dialog's confirm click to the editor activity's delete handler.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class MangasEditorConfirmListener implements DialogInterface.OnClickListener {
    final ActivityMangasEditor activity;

    MangasEditorConfirmListener(ActivityMangasEditor activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onClickDelete();
    }
}
