/*
 * Plain data holder for a title, its name strings and a link.
 */
package cn.elvetro.manga.logic;

import java.util.List;

public class ChapterList {
    public String title;
    public List<String> names;
    public String link;
}
