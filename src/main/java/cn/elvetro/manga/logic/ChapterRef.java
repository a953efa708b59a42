/*
 * Pairs a chapter id with its title as two public fields.
 */
package cn.elvetro.manga.logic;

public class ChapterRef {
    public int chapterId;
    public String chapterTitle;
}
