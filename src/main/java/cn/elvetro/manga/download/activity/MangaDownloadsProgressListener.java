/*
 * Mirrors a file deletion task's progress in a progress dialog, and closes the dialog when the
 * task ends.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;

import java.util.ArrayList;

import app.support2.FileDeleteTask;

class MangaDownloadsProgressListener implements FileDeleteTask.Listener {
    final ProgressDialog dialog;
    final ActivityMangaDownloads downloads;

    MangaDownloadsProgressListener(ActivityMangaDownloads activityMangaDownloads, ProgressDialog progressDialog) {
        this.downloads = activityMangaDownloads;
        this.dialog = progressDialog;
    }

    @Override
    public void onFileDeleted(String path, boolean successful) {
    }

    @Override
    public void onTotal(int totalCount) {
        this.dialog.setMax(totalCount);
    }

    @Override
    public void onDeletedCount(int count) {
        this.dialog.setProgress(count);
    }

    @Override
    public void onFinished(boolean manualCancelled, ArrayList files) {
        this.dialog.dismiss();
        ActivityMangaDownloads.registerListener(this.downloads);
    }
}
