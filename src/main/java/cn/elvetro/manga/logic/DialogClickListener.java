package cn.elvetro.manga.logic;

import android.content.DialogInterface;

/**
 * Closes the dialog, then continues with the chosen target directories. If there are none, it
 * reports the checked state and resets through the outer checker.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    final OfflineChapterChecker.LoadChaptersTask holder;
    final boolean checked;

    DialogClickListener(OfflineChapterChecker.LoadChaptersTask loadChaptersTask, boolean z) {
        this.holder = loadChaptersTask;
        this.checked = z;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.cancel();
        // The callback is used only on the branch where there are no target directories.
        if (this.holder.outer.targetDirs != null) {
            OfflineChapterChecker.access$4000(this.holder.outer, this.holder.outer.targetDirs);
        } else {
            if (this.holder.outer.callback != null) {
                this.holder.outer.callback.onFinish(this.checked);
            }
            OfflineChapterChecker.access$3500(this.holder.outer, null);
            OfflineChapterChecker.access$3800(this.holder.outer, null);
        }
    }
}
