package cn.elvetro.manga.logic;

import java.util.ArrayList;

/**
 * A titled group of chapters on a detail page (volumes, episodes, extras). items and
 * chapterList are the same list.
 */
public class BookInfo {
    public String title = "";
    public String author = "";
    public boolean isSelected = false;
    public boolean highlighted = false;
    public ArrayList<BookItem> chapterList = new ArrayList<BookItem>();
    public ArrayList<BookItem> items = chapterList;

    public BookInfo(String title) {
        this.title = title;
    }
}
