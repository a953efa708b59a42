package app.cache;

/**
 * The reading order of a book's chapters, kept in TaskCache under the book id (chapterId here is
 * the id of the book the order belongs to, which TaskCache matches against IndexKey.index).
 */
class ChapterOrder {
    public int chapterId;
    public int[] chapterIds;

    ChapterOrder(int bookId, int[] chapterIds) {
        this.chapterId = bookId;
        this.chapterIds = chapterIds;
    }
}
