/*
 * Holds a feed item's header title and its optional expand text and control target.
 */
package cn.elvetro.manga.md.model.discover.feed;

public class FeedSection {
    public String title;
    public String text;
    public int ctrlType;
    public String ctrlParam;
}
