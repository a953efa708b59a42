package cn.elvetro.manga.md.model.response.recom;

import cn.elvetro.manga.logic.MangaInfo;

/**
 * A titled group of comics shown three covers to a row.
 */
public class RecomMangaSection {
    public String title;
    public String subtitle;
    public int groupType;
    public String link;
    public MangaInfo[] mangas;
}
