/*
 * Deletes every stored file of one downloaded book after the user confirms. It shows a progress
 * dialog, gathers the book's chapter paths from the comic library and adds the book directory
 * last. It then runs a background delete task whose DownloadProgressListener moves the dialog
 * forward and removes the book when the task finishes.
 */
package cn.elvetro.manga.ui.hd;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;
import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.PathConfig;

import java.util.ArrayList;

class DownloadAllListener implements DialogInterface.OnClickListener {
    final HDViewUserDownloadGrid.DownloadItem task;

    DownloadAllListener(HDViewUserDownloadGrid.DownloadItem task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.task.grid.new DownloadItem();
        HDViewUserDownloadGrid grid = task.grid;
        ProgressDialog progressDialog = new ProgressDialog(grid.getContext());
        progressDialog.setMessage(grid.getContext().getString(2131689473));
        // Style 1 is the horizontal bar. The max of 100 is only a starting value, because the
        // task's onTotal replaces it with the real file count.
        progressDialog.setProgressStyle(1);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // The dialog cannot be cancelled, so it stays up until the listener dismisses it in
        // onFinished.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);

        String[] result;
        ArrayList<DownloadInfoDb.DownloadInfo> local = ComicLibrary.getInstance().findItems(task.mangaId);
        // For example, three stored chapters give a four-slot array, with their relaPaths at 0 to
        // 2 and the book directory at 3. A null or empty list deletes only the book directory.
        if (local != null && local.size() > 0) {
            result = new String[local.size() + 1];
            for (int i = 0; i < local.size(); ++i) {
                result[i] = local.get(i).relaPath;
            }
            result[result.length - 1] = PathConfig.getDownloadBookDir(task.mangaId);
        } else {
            result = new String[]{PathConfig.getDownloadBookDir(task.mangaId)};
        }

        new FileDeleteTask(result, new DownloadProgressListener(this.task.grid, progressDialog, this.task)).executeOnThreadPool();
    }
}
