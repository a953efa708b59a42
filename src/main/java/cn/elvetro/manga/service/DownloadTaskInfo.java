/*
 * Plain task fields, keyed by bookId and chapterId.
 */
package cn.elvetro.manga.service;

class DownloadTaskInfo {
    public int bookId = 0;
    public int chapterId = 0;
    public String chapterName = "";
    public int downloadedCount = 0;
    public int fileSize;
    public int retryCount = 0;
}
