package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * When the pay dialog closes after a chapter was bought, that chapter opens in the reader.
 */
class PayDialogDismissListener implements DialogInterface.OnDismissListener {
    final ActivityDetail activity;

    PayDialogDismissListener(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        int chapterId = activity.pendingChapterId;
        if (chapterId > 0 && activity.isPaidChapter(chapterId)) {
            activity.pendingChapterId = 0;
            activity.openReader(chapterId, -1);
        }
    }
}
