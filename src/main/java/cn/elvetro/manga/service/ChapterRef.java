package cn.elvetro.manga.service;

/**
 * A partIndex of 0 refers to the whole chapterId entry rather than a single part.
 */
class ChapterRef {
    public int chapterId;
    public int partIndex;

    ChapterRef(int i, int i2) {
        this.chapterId = i;
        this.partIndex = i2;
    }
}
