package cn.elvetro.manga.logic;

public class MangaDetailInfo {
    public boolean comics = false;
    public String description = "";
    public int firstButtonFunc = 0;
    public String firstButtonParam = "";
    public String firstButtonText = "";
    public String majorParam = "";
    public String majorText = "";
    public int majorType = 0;
    public String mangas = "";
    public String minorParam = "";
    public String minorText = "";
    public int minorType = 0;
    public String msg = "";
    public int retCode = 0;
    public int secondButtonFunc = 0;
    public String secondButtonParam = "";
    public String secondButtonText = "";
    public String title = "";
}
