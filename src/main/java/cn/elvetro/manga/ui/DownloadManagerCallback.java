/*
 * Receives progress and results from a FileDeleteTask run for the download manager screen. onTotal
 * and onDeletedCount drive the ProgressDialog, and onFileDeleted drops each chapter from the
 * download service as its file goes. onFinished then removes every id in the ids array from the
 * service and from ComicLibrary, and deletes any book folder left holding only chaporder.dat.
 * Finally the screen either leaves through finishWithResult or reloads its list, depending on
 * clearOnFinish.
 */
package cn.elvetro.manga.ui;

import android.app.ProgressDialog;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;
import app.support2.FileUtil;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.service.DownloadManager;

import java.io.File;
import java.util.ArrayList;

class DownloadManagerCallback implements FileDeleteTask.Listener {

    final ActivityDownloadManager manager;
    final ProgressDialog progressDialog;
    /**
     * Chapter ids chosen for deletion; onFinished walks them only when the download service is
     * connected.
     */
    final int[] ids;
    final boolean clearOnFinish;

    DownloadManagerCallback(ActivityDownloadManager manager,
                            ProgressDialog progressDialog,
                            int[] ids, boolean clearOnFinish) {
        this.manager = manager;
        this.progressDialog = progressDialog;
        this.ids = ids;
        this.clearOnFinish = clearOnFinish;
    }

    @Override
    public void onFileDeleted(String absFilePath, boolean isDir) {
        // Only directories and .buka or .buka.tmp files map to chapters; every other deleted file
        // is skipped.
        if (!isDir && !absFilePath.endsWith(".buka") && !absFilePath.endsWith(".buka.tmp")) {
            return;
        }

        int RESULT_NONE = ActivityDownloadManager.RESULT_NONE;
        String name = new File(absFilePath).getName();
        // The chapter id is the name up to its first dot, so 1234.buka.tmp yields 1234; a name
        // that does not parse leaves -1, and nothing is removed.
        int dotIndex = name.indexOf(".");
        if (dotIndex != -1) {
            name = name.substring(0, dotIndex);
        }
        int chapterId = -1;
        try {
            chapterId = Integer.parseInt(name);
        } catch (NumberFormatException e) {
        }
        if (chapterId > -1 && manager.downloadService != null) {
            DownloadManager downloadService = (DownloadManager) manager.downloadService;
            int mangaId = manager.mangaId;
            downloadService.removeChapter(mangaId, chapterId);
        }
    }

    @Override
    public void onFinished(boolean result, ArrayList arrayList) {
        progressDialog.dismiss();

        if (manager.downloadList == null) {
            return;
        }

        if (manager.downloadService != null) {
            for (int chapterId : ids) {
                DownloadManager downloadService = (DownloadManager) manager.downloadService;
                int mangaId = manager.mangaId;
                downloadService.removeChapter(mangaId, chapterId);

                ComicLibrary.getInstance().removeItem(manager.mangaId, chapterId);
            }
        }

        // The book folder and its sub folder are checked the same way: a folder holding only
        // chaporder.dat has no chapters left, so it is deleted as a whole.
        File comicDir = new File(PathConfig.getDownloadBookDir(manager.mangaId));
        if (comicDir.exists()) {
            File[] children = comicDir.listFiles();
            if (children != null && children.length == 1) {
                String name = children[0].getName();
                if (name.equals("chaporder.dat")) {
                    FileUtil.deletePath(PathConfig.getDownloadBookDir(manager.mangaId));
                }
            }
        }

        File subDir = new File(PathConfig.getDownloadSubDir(manager.mangaId));
        if (subDir.exists()) {
            File[] children = subDir.listFiles();
            if (children != null && children.length == 1) {
                String name = children[0].getName();
                if (name.equals("chaporder.dat")) {
                    FileUtil.deletePath(PathConfig.getDownloadSubDir(manager.mangaId));
                }
            }
        }

        // Select mode is left before the list reloads or the activity ends, and edit mode is
        // switched off along with it.
        if (manager.downloadList.isSelectMode()) {
            manager.downloadList.toggleSelectMode();
            manager.setEditMode(false);
        }

        if (clearOnFinish) {
            ActivityDownloadManager.finishWithResult(manager);
        } else {
            manager.loadDownloads();
        }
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
