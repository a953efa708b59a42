package cn.elvetro.manga.service;

import cn.elvetro.manga.logic.PathConfig;
import app.support2.FileUtil;
import app.support2.WorkQueue;

/**
 * Removes a book or one of its volumes from the database and then deletes the files for it. The
 * process method must run on a DownloadManager.TaskDispatcher.
 */
public class FileCleanupTask extends WorkQueue {
    @Override
    protected void process(Object obj, Object obj2) {
        ChapterRef chapterRef = (ChapterRef) obj;
        String str;
        int i = chapterRef.chapterId;
        int i2 = chapterRef.partIndex;
        DownloadManager.TaskDispatcher removeTask = (DownloadManager.TaskDispatcher) this;
        if (i2 == 0) {
            removeTask.manager().database.deleteByMid(i);
        } else {
            removeTask.manager().database.deleteByMidAndCid(i, i2);
        }
        String str2 = "";
        // For a whole book only its directory is deleted. For a volume, its directory is deleted
        // along with "<bookDir><part>.buka" and the matching ".tmp" file.
        if (chapterRef.partIndex == 0) {
            str2 = PathConfig.getDownloadBookDir(chapterRef.chapterId);
            str = "";
        } else {
            String downloadVolumeDir = PathConfig.getDownloadVolumeDir(chapterRef.chapterId, chapterRef.partIndex);
            int i3 = chapterRef.chapterId;
            int i4 = chapterRef.partIndex;
            String downloadBookDir = PathConfig.getDownloadBookDir(i3);
            if (!downloadBookDir.equals("")) {
                str2 = String.format("%s%d.buka", downloadBookDir, Integer.valueOf(i4));
            }
            str = str2;
            str2 = downloadVolumeDir;
        }
        if (!str2.equals("")) {
            FileUtil.deletePath(str2);
        }
        if (!str.equals("")) {
            FileUtil.deletePath(str);
            FileUtil.deletePath(str + ".tmp");
        }
    }
}
