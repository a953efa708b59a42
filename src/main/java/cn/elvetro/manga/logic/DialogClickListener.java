/*
 * Button handler for the offline chapter check dialog: it closes the dialog, then either resumes
 * the check or ends it.
 */
package cn.elvetro.manga.logic;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final OfflineChapterChecker.LoadChaptersTask holder;
    final boolean checked;

    DialogClickListener(OfflineChapterChecker.LoadChaptersTask loadChaptersTask, boolean checked) {
        this.holder = loadChaptersTask;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.cancel();
        // While target directories are set, the check resumes. Otherwise the stored flag goes to
        // the callback, if there is one, and context and callback are cleared.
        if (this.holder.outer.targetDirs != null) {
            this.holder.outer.startCheck();
        } else {
            if (this.holder.outer.callback != null) {
                this.holder.outer.callback.onCheckResult(this.checked);
            }
            this.holder.outer.context = null;
            this.holder.outer.callback = null;
        }
    }
}
