package cn.elvetro.manga.ui;

import android.app.ProgressDialog;

import java.util.ArrayList;

import app.support2.FileDeleteTask;

/**
 * Rebuilds a manga on the download list screen: after its files are deleted, with progress in the
 * dialog, its chapters are queued again and the list is reloaded.
 */
class RebuildCallback implements FileDeleteTask.Listener {
    final ActivityDownload activity;
    final ProgressDialog progressDialog;
    final DownloadItem item;

    RebuildCallback(ActivityDownload activity, ProgressDialog progressDialog, DownloadItem item) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.item = item;
    }

    @Override
    public void onFileDeleted(String absFilePath, boolean isDir) {
    }

    @Override
    public void onFinished(boolean result, ArrayList arrayList) {
        progressDialog.dismiss();
        if (activity.downloadService != null) {
            activity.downloadService.retryAll(item.mangaId);
        }
        activity.reload();
    }

    @Override
    public void onDeletedCount(int count) {
        progressDialog.setProgress(count);
    }

    @Override
    public void onTotal(int total) {
        progressDialog.setMax(total);
    }
}
