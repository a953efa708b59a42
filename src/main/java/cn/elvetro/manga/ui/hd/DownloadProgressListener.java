/*
 * Follows the delete task started for a whole book from the download grid. For each deleted file,
 * it turns chapter files into chapter ids and drops them from the download service. The counts
 * move the progress dialog. On finish, the book is removed from the service and from the comic
 * library, and the grid reloads.
 */
package cn.elvetro.manga.ui.hd;

import android.app.ProgressDialog;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;
import cn.elvetro.manga.service.DownloadManager;

import java.io.File;
import java.util.ArrayList;

class DownloadProgressListener implements FileDeleteTask.Listener {
    final HDViewUserDownloadGrid grid;
    final ProgressDialog progressDialog;
    final HDViewUserDownloadGrid.DownloadItem task;

    DownloadProgressListener(HDViewUserDownloadGrid grid, ProgressDialog progressDialog, HDViewUserDownloadGrid.DownloadItem task) {
        this.grid = grid;
        this.progressDialog = progressDialog;
        this.task = task;
    }

    @Override
    public void onFileDeleted(String fileName, boolean isManga) {
        // Without a download service, no deleted file is examined.
        if (this.grid.downloadService == null) {
            return;
        }

        if (isManga || fileName.endsWith(".buka") || fileName.endsWith(".buka.tmp")) {

            File file = new File(fileName);
            String chapString = file.getName();

            // The id is the name up to the first dot, so 56.buka becomes 56. A name that is not a
            // number keeps -1 and is skipped.
            int indexOfDot = chapString.indexOf(".");
            if (indexOfDot != -1) {
                chapString = chapString.substring(0, indexOfDot);
            }

            int chapId = -1;
            try {
                chapId = Integer.parseInt(chapString);
            } catch (NumberFormatException e) {
            }

            if (chapId > -1) {
                if (this.grid.downloadService != null) {
                    ((DownloadManager) this.grid.downloadService)
                            .removeChapter(this.task.mangaId, chapId);
                }
            }
        }
    }

    @Override
    public void onFinished(boolean zero, ArrayList arr) {
        // The dialog is dismissed first, even when the service or the task is null and nothing
        // else happens.
        this.progressDialog.dismiss();

        if (this.grid.downloadService != null && this.task != null) {
            ((DownloadManager) this.grid.downloadService).removeBook(this.task.mangaId);
            ComicLibrary.getInstance().removeByType(this.task.mangaId);
            this.grid.reloadList();
        }
    }

    @Override
    public void onDeletedCount(int count) {
        this.progressDialog.setProgress(count);
    }

    @Override
    public void onTotal(int total) {
        // The task's total replaces the initial max of 100, so the bar counts files.
        this.progressDialog.setMax(total);
    }
}
