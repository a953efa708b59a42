/*
 * Clears the stored manga history when the dialog is confirmed, then reloads the history screen.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.MangaLocalList;

class MangaHistoryClearListener implements DialogInterface.OnClickListener {
    final ActivityMangaHistory activity;

    MangaHistoryClearListener(ActivityMangaHistory activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MangaLocalList localList = new MangaLocalList();
        // History is cleared only if the local list opens. The reload below runs either way.
        if (localList.open(this.activity)) {
            localList.clearHistory(0);
        }
        this.activity.loadHistory();
    }
}
