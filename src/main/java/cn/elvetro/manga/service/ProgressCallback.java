/*
 * Passes byte progress for one page of a file to a DownloadManager and skips steps smaller than 8
 * KiB. Its return value decides whether the download continues.
 */
package cn.elvetro.manga.service;

import app.support2.FileUtil;

class ProgressCallback implements FileUtil.DownloadSession {
    long lastBytes = 0L;
    int kind;
    public boolean started = false;
    long startOffset;
    TaskHandle task = null;
    long totalBytes;
    /**
     * Starts at -1, so the first report passes true as the last notifyProgress argument. Reports
     * 21, 41 and so on pass true again.
     */
    int tick = -1;
    int fileId;
    int pageIndex;

    public ProgressCallback(int fileId, int pageIndex, long totalBytes, long startOffset, TaskHandle taskHandle, int kind) {
        this.task = taskHandle;
        this.fileId = fileId;
        this.pageIndex = pageIndex;
        this.startOffset = startOffset;
        this.totalBytes = totalBytes;
        this.kind = kind;
    }

    @Override
    public void onFinish(long durationMillis, int resultCode, String message, String urlAddress) {
        System.out.println(urlAddress + " t:" + durationMillis + " code:" + resultCode + " msg:" + message);
    }

    @Override
    public boolean onProgress(int downloadedBytes, String urlAddress) {
        TaskHandle taskHandle = this.task;
        if (taskHandle == null) {
            return false;
        }
        long previousBytes = this.lastBytes;
        long currentBytes = downloadedBytes;
        this.lastBytes = currentBytes;
        if (!this.started) {
            this.started = true;
        }
        // progress is only reported after at least 8 KiB more have arrived
        if (currentBytes - previousBytes < 8192) {
            // Restoring lastBytes lets small steps add up. After callbacks at 5000 and then 9000
            // bytes, the gap from the last report is 9000, so the second one is reported.
            this.lastBytes = previousBytes;
            return true;
        }
        int nextTick = this.tick + 1;
        this.tick = nextTick;
        if (nextTick == 20) {
            this.tick = 0;
        }
        // totalBytes is set by onStart and then has the current byte count added to it. A null
        // task stops the download by returning false.
        return ((DownloadManager) taskHandle).notifyProgress(this.fileId, this.pageIndex, this.totalBytes + currentBytes, this.startOffset, this.kind, 0, this.tick == 0);
    }

    @Override
    public boolean onStart(int contentLength, int resumeOffset, String urlAddress) {
        // The resume offset is stored, not the content length. For example, resuming at 4096 and
        // then receiving 10000 bytes reports 14096.
        this.totalBytes = resumeOffset;
        return true;
    }
}
