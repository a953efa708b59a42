package cn.elvetro.manga.logic;

/**
 * A manga of the local reading records, with the chapter and position last read.
 */
public class MangaRecord {
    public int chapterId = 0;
    public int chapterIndex = 0;
    public String chapterTitle = "";
    public int id = 0;
    public int mangaId = 0;
    public int mid = 0;
    public int position = 0;
    public String readInfo = "";
    public int status = 0;
    public String title = "";
    public String updateInfo = "";
}
