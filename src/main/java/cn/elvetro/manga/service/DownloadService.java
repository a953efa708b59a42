package cn.elvetro.manga.service;

/**
 * The chapter download module that ServiceBinder hands out (DownloadManager).
 */
public interface DownloadService {
    boolean addTask(int bookId, int chapterId, String bookName, String chapterName, String uri, int fileSize, int retryCount);

    boolean resumeTask(int bookId, int chapterId);

    boolean pauseTask(int bookId, int chapterId);

    boolean stopTask(int bookId);

    boolean retryAll(int bookId);

    boolean removeChapter(int bookId, int chapterId);

    boolean isChapterQueued(int chapterId);

    void queryBooks(int bookId, BookListCallback l);

    void addListener(DownloadCallback l);

    void removeListener(DownloadCallback l);

    void shutdown();
}
