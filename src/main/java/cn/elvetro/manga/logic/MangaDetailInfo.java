package cn.elvetro.manga.logic;

import java.util.ArrayList;

import cn.elvetro.manga.md.model.comic.Comic;

/**
 * The recommendations of a manga detail dialog; comics and mangas are the same list.
 */
public class MangaDetailInfo {
    public String description = "";
    public int firstButtonFunc = 0;
    public String firstButtonParam = "";
    public String firstButtonText = "";
    public String majorParam = "";
    public String majorText = "";
    public int majorType = 0;
    public ArrayList<Comic> mangas = new ArrayList<Comic>();
    public ArrayList<Comic> comics = mangas;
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
