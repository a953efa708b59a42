/*
 * Plain mutable holder of four int fields and one name string.
 */
package cn.elvetro.manga.logic;

public class PageRange {
    public int pageStart;
    public int pageEnd;
    public int pageCount;
    public int pageType;
    public String pageName;
}
