/*
 * Adds the queue's mutable state and isPaused flag to the task fields. The constructor always
 * starts an entry in state 1, so copy restores both extra fields afterwards.
 */
package cn.elvetro.manga.service;

class DownloadTaskEntry extends DownloadTaskInfo {
    public boolean isPaused;
    public int state;

    public DownloadTaskEntry(DownloadTaskInfo downloadTaskInfo) {
        this.bookId = downloadTaskInfo.bookId;
        this.chapterId = downloadTaskInfo.chapterId;
        this.chapterName = downloadTaskInfo.chapterName;
        this.downloadedCount = downloadTaskInfo.downloadedCount;
        this.fileSize = downloadTaskInfo.fileSize;
        this.retryCount = downloadTaskInfo.retryCount;
        this.state = 1;
        this.isPaused = false;
    }

    public DownloadTaskEntry copy() {
        DownloadTaskEntry downloadTaskEntry = new DownloadTaskEntry(this);
        downloadTaskEntry.state = this.state;
        downloadTaskEntry.isPaused = this.isPaused;
        return downloadTaskEntry;
    }
}
