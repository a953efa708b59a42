/*
 * Dismisses its dialog. The activity passed in is not kept.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class MangaDetailDismissListener implements DialogInterface.OnClickListener {
    MangaDetailDismissListener(ActivityMangaDetail activityMangaDetail) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
