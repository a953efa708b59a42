/*
 * Plain data record for one page's dimensions, index, name and size.
 */
package app.cache;

class PageEntry {
    public int width;
    public int height;
    public int index;
    public String name;
    public int size;
}
