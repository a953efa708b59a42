/*
 * Drives a horizontal progress dialog while a FileDeleteTask removes a manga's downloaded files.
 * onTotal and onDeletedCount map straight onto the dialog's max and progress. onFinished takes the
 * same steps whatever success and failed report: it deletes the manga's download rows, runs
 * FavoriteMenu.downloadManga, drops the manga from ComicLibrary and then closes the dialog.
 */
package cn.elvetro.manga.md.adapter.favorite;

import android.app.ProgressDialog;

import cn.elvetro.manga.logic.DownloadInfoDb;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;

import java.util.ArrayList;

class DownloadProgressCallback implements FileDeleteTask.Listener {
    final FavoriteMenu owner;
    final int mangaId;
    final ProgressDialog dialog;

    /**
     * The dialog must already be shown; the callbacks only update it and cancel it at the end.
     */
    DownloadProgressCallback(FavoriteMenu favoriteMenu, ProgressDialog dialog, int mangaId) {
        this.owner = favoriteMenu;
        this.dialog = dialog;
        this.mangaId = mangaId;
    }

    @Override
    public void onFileDeleted(String path, boolean deleted) {

    }

    @Override
    public void onTotal(int total) {
        dialog.setMax(total);
    }

    @Override
    public void onDeletedCount(int count) {
        dialog.setProgress(count);
    }

    @Override
    public void onFinished(boolean success, ArrayList<String> failed) {
        // 删除下载信息表单的数据。
        DownloadInfoDb.getInstance().isReady();
        DownloadInfoDb.getInstance().deleteByMid(this.mangaId);

        synchronized (DownloadInfoDb.getInstance()) {}

        // This runs before the ComicLibrary removal and the dialog cancel, so the favorite call is
        // made while the dialog is still on screen.
        FavoriteMenu.downloadManga(owner, this.mangaId);
        ComicLibrary.getInstance().removeByType(this.mangaId);

        dialog.cancel();
    }
}
