/*
 * Follows a file delete task started from the download manager screen. Each deleted chapter file
 * has its chapter id parsed from the file name, and that id is dropped from the download service.
 * The counts reported by the task move the progress dialog. When the task finishes, each selected
 * id is removed from both the service and the comic library, the book folder is cleared if it is
 * left almost empty, edit mode is turned off and the task list is requested again.
 */
package cn.elvetro.manga.ui.hd;

import android.app.ProgressDialog;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;
import app.support2.FileUtil;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.service.DownloadManager;

import java.io.File;
import java.util.ArrayList;

class DownloadManagerTaskListener implements FileDeleteTask.Listener {
    final HDActivityDownloadManager activity;
    final ProgressDialog progressDialog;

    DownloadManagerTaskListener(HDActivityDownloadManager activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onFileDeleted(String fileName, boolean isManga) {
        // Only entries flagged as manga, or files ending in .buka or .buka.tmp, name a chapter;
        // other deleted files are ignored.
        if (isManga || fileName.endsWith(".buka") || fileName.endsWith(".buka.tmp")) {
            File file = new File(fileName);
            String chapString = file.getName();

            // The chapter id is the file name up to the first dot, so 1234.buka.tmp gives 1234. A
            // name with no dot is used whole.
            int indexOfDot = chapString.indexOf(".");
            if (indexOfDot != -1) {
                chapString = chapString.substring(0, indexOfDot);
            }

            int chapId = -1;
            // A name that is not a number leaves chapId at -1, which skips the removal below.
            try {
                chapId = Integer.parseInt(chapString);
            } catch (NumberFormatException e) {
            }

            if (chapId > -1 && this.activity.downloadService != null) {
                ((DownloadManager) this.activity.downloadService).removeChapter(this.activity.mangaId, chapId);
            }
        }
    }

    @Override
    public void onFinished(boolean zero, ArrayList arr) {
        this.progressDialog.dismiss();

        // The finishing work runs only while the activity's list view exists. Without a download
        // service the per-chapter removal is skipped, but the folder cleanup still runs.
        if (this.activity.listView != null) {
            if (this.activity.downloadService != null) {
                for (Integer chapId : this.activity.selectedIds) {
                    ((DownloadManager) this.activity.downloadService).removeChapter(this.activity.mangaId, chapId);
                    ComicLibrary.getInstance().removeItem(this.activity.mangaId, chapId);
                }
            }

            // Drop the book folder once only the chapter order file is left in it
            File file = new File(PathConfig.getDownloadBookDir(this.activity.mangaId));
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length == 1 && files[0].getName().equals("chaporder.dat")) {
                    FileUtil.deletePath(PathConfig.getDownloadBookDir(this.activity.mangaId));
                }
            }

            if (this.activity.editMode) {
                this.activity.toggleEditMode();
            }
            // The task list is requested last, after the removals and the edit mode change are
            // done.
            this.activity.requestTaskList(this.activity);
        }
    }

    @Override
    public void onDeletedCount(int count) {
        this.progressDialog.setProgress(count);
    }

    @Override
    public void onTotal(int total) {
        // The task's reported total replaces the dialog's max, so the progress is read against the
        // real file count.
        this.progressDialog.setMax(total);
    }
}
