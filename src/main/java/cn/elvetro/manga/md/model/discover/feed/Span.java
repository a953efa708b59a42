/*
 * Holds an int start and end pair; nothing here checks their order.
 */
package cn.elvetro.manga.md.model.discover.feed;

public class Span {
    public int start;
    public int end;
}
