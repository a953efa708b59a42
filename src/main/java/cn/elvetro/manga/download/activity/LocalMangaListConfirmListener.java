/*
 * Confirm handler for the local manga list: any button calls
 * ActivityLocalMangaList.removeSelectedMangas. The listener holds no selection of its own, so the
 * activity's selection at click time is what gets removed.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class LocalMangaListConfirmListener implements DialogInterface.OnClickListener {
    final ActivityLocalMangaList activity;

    LocalMangaListConfirmListener(ActivityLocalMangaList activityLocalMangaList) {
        this.activity = activityLocalMangaList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityLocalMangaList.removeSelectedMangas(this.activity);
    }
}
