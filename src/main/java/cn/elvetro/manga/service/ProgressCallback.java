package cn.elvetro.manga.service;

import app.support2.FileUtil;

/**
 * Forwards download progress to a DownloadManager, throttled so that updates go out at most once
 * per 8 KiB received.
 */
class ProgressCallback implements FileUtil.DownloadSession {
    long lastBytes = 0L;
    int kind;
    public boolean started = false;
    long startOffset;
    TaskHandle task = null;
    long totalBytes;
    int tick = -1;
    int fileId;
    int pageIndex;

    public ProgressCallback(int i, int i2, long j, long j2, TaskHandle taskHandle, int i3) {
        this.task = taskHandle;
        this.fileId = i;
        this.pageIndex = i2;
        this.startOffset = j2;
        this.totalBytes = j;
        this.kind = i3;
    }

    @Override
    public void onFinish(long j, int i, String str, String str2) {
        System.out.println(str2 + " t:" + j + " code:" + i + " msg:" + str);
    }

    @Override
    public boolean onProgress(int i, String str) {
        TaskHandle taskHandle = this.task;
        if (taskHandle == null) {
            return false;
        }
        long j = this.lastBytes;
        long j2 = i;
        this.lastBytes = j2;
        // A call that arrives within the threshold restores the previous baseline, so bytes
        // accumulate until they reach 8192. For example, 4000 then 9000 reports at 9000.
        if (!this.started) {
            this.started = true;
        }
        // progress is only reported after at least 8 KiB more have arrived
        if (j2 - j < 8192) {
            this.lastBytes = j;
            return true;
        }
        // The tick cycles through 0 to 19. The final flag is true once every 20 reports, and also
        // on the very first report, because tick starts at -1.
        int i2 = this.tick + 1;
        this.tick = i2;
        if (i2 == 20) {
            this.tick = 0;
        }
        // totalBytes is set by onStart and then has the current byte count added to it. A null
        // task stops the download by returning false.
        return ((DownloadManager) taskHandle).notifyProgress(this.fileId, this.pageIndex, this.totalBytes + j2, this.startOffset, this.kind, 0, this.tick == 0);
    }

    @Override
    public boolean onStart(int i, int i2, String str) {
        this.totalBytes = i2;
        return true;
    }
}
