package cn.elvetro.manga.logic;

/**
 * A user's reading position of one manga as the server keeps it.
 */
public class ReadProgress2 {
    public int mangaId = 0;
    public int chapterId = 0;
    public String chapterName = "";
    public int picId = 0;
    public String picName = "";
    public String operTime = "";
}
