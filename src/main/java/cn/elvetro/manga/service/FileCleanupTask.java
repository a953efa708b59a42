/*
 * With partIndex 0 the cleanup clears the book's rows and its book directory. Any other index
 * clears only that volume's rows, its volume directory and its archive file.
 */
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
        String partPath;
        int chapterId = chapterRef.chapterId;
        int partIndex = chapterRef.partIndex;
        // Casts the queue itself, so running this on any other WorkQueue subclass throws
        // ClassCastException.
        DownloadManager.TaskDispatcher removeTask = (DownloadManager.TaskDispatcher) this;
        if (partIndex == 0) {
            removeTask.manager().database.deleteByMid(chapterId);
        } else {
            removeTask.manager().database.deleteByMidAndCid(chapterId, partIndex);
        }
        String path = "";
        if (chapterRef.partIndex == 0) {
            path = PathConfig.getDownloadBookDir(chapterRef.chapterId);
            partPath = "";
        } else {
            String downloadVolumeDir = PathConfig.getDownloadVolumeDir(chapterRef.chapterId, chapterRef.partIndex);
            int part = chapterRef.partIndex;
            String downloadBookDir = PathConfig.getDownloadBookDir(chapterRef.chapterId);
            if (!downloadBookDir.equals("")) {
                // For volume 3 of a book whose directory is D, the archive path is D3.buka. An
                // empty book directory leaves that path empty, so no archive is deleted.
                path = String.format("%s%d.buka", downloadBookDir, Integer.valueOf(part));
            }
            partPath = path;
            path = downloadVolumeDir;
        }
        // Empty paths are skipped so that deletePath is never called with "".
        if (!path.equals("")) {
            FileUtil.deletePath(path);
        }
        if (!partPath.equals("")) {
            FileUtil.deletePath(partPath);
            // The temporary file next to the archive is deleted as well, in case a partial
            // download was left behind.
            FileUtil.deletePath(partPath + ".tmp");
        }
    }
}
