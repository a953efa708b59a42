/*
 * Holds the two values that FileCleanupTask reads; a partIndex of 0 selects the whole book.
 */
package cn.elvetro.manga.service;

class ChapterRef {
    public int chapterId;
    public int partIndex;

    ChapterRef(int chapterId, int partIndex) {
        this.chapterId = chapterId;
        this.partIndex = partIndex;
    }
}
