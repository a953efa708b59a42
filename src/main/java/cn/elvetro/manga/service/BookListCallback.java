package cn.elvetro.manga.service;

/**
 * Receives DownloadManager's stored tasks one by one, then onFinish.
 */
public interface BookListCallback {
    void onBook(int bookId, int chapterId, int downloaded, int total, String bookName, String chapterName, int status, int fileSize);

    void onFinish();
}
