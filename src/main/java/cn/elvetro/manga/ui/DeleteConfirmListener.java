package cn.elvetro.manga.ui;

import android.content.DialogInterface;

import app.support2.FileUtil;
import cn.elvetro.manga.logic.PathConfig;

/**
 * Confirms deleting the chapters selected in the detail screen's download panel: their files are
 * removed and the chapter states are read again.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ActivityDetail2 activity;

    DeleteConfirmListener(ActivityDetail2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Object key : activity.downloadView.selected.keySet()) {
            int chapterId = (Integer) key;
            FileUtil.deletePath(PathConfig.getBookFilePath(activity.mangaId, chapterId));
            FileUtil.deletePath(PathConfig.getDownloadChapterDir(activity.mangaId, chapterId));
        }
        activity.downloadView.clearSelection();
        activity.loadComments();
    }
}
