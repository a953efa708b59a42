package cn.elvetro.manga.logic;

import java.util.ArrayList;

/**
 * A titled group of chapter buttons with a note line; items and chapters are the same list.
 */
public class ChapterGroup {
    public String title = "";
    public String text = "";
    public boolean highlighted = false;
    public boolean checkingNew = false;
    public ArrayList<ChapterItem> items = new ArrayList<ChapterItem>();
    public ArrayList<ChapterItem> chapters = items;

    public ChapterGroup(String title) {
        this.title = title;
    }

    public void setDescription(String text) {
        this.text = text;
    }

    public void setDescriptionHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
