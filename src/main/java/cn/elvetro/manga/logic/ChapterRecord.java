package cn.elvetro.manga.logic;

public class ChapterRecord {
    public int chapterId = 0;
    public String path = "";
    public int status = 0;
}
