package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.MangaLocalList;

/**
 * Cancels the dialog and clears the whole reading history (removeAt(0) applies to every history
 * row), but only if the list loads. The view refreshes either way.
 */
class MangaClearListener implements DialogInterface.OnClickListener {
    final HDViewUserManga manga;

    MangaClearListener(HDViewUserManga manga) {
        this.manga = manga;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        HDViewUserManga userManga = this.manga;

        MangaLocalList mangaList = new MangaLocalList();
        if (mangaList.load(userManga.getContext())) {
            mangaList.removeAt(0);
        }
        userManga.refreshCurrentTab();
    }
}
