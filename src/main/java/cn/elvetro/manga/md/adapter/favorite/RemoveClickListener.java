/*
 * Positive button of FavoriteMenu's remove dialog. With the checkbox clear it goes straight to
 * downloadManga. With it checked, it shows a message if the download database holds rows for the
 * manga with status 1 or 2, and otherwise starts file deletion with a progress dialog.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.elvetro.manga.logic.DownloadInfoDb;

class RemoveClickListener implements DialogInterface.OnClickListener {
    final FavoriteMenu owner;
    final CheckBox cb;
    final int mangaId;

    RemoveClickListener(FavoriteMenu favoriteMenu, CheckBox checkBox, int mangaId) {
        this.owner = favoriteMenu;
        cb = checkBox;
        this.mangaId = mangaId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checkbox is read when the button is clicked, not when the dialog is built.
        if (!cb.isChecked()) {
            FavoriteMenu.downloadManga(owner, mangaId);
            return;
        }

        boolean downloading = false;

        DownloadInfoDb.getInstance().isReady();

        /* 判断是否有下载数据 */
        if (DownloadInfoDb.getInstance().getByMidAndStatus(mangaId, 1)
                != null || DownloadInfoDb.getInstance().getByMidAndStatus(mangaId, 2)
                != null) {
            downloading = true;
        } else {
            downloading = false;
        }

        synchronized (DownloadInfoDb.getInstance()) {
        }

        // Rows with status 1 or 2 block deletion and only show a message; the favorite stays as it
        // is.
        if (downloading) {
            FavoriteMenu.showMessage(owner);
        } else {
            FavoriteMenu.downloadWithProgress(owner, mangaId);
        }
    }
}
