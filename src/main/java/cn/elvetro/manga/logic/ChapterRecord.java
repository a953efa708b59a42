package cn.elvetro.manga.logic;

/**
 * A downloaded chapter of a manga, with its folder and download state.
 */
public class ChapterRecord {
    public int chapterId = 0;
    public String path = "";
    public int status = 0;
}
