/*
 * Plain data holder for an image's name, location, dimensions and size.
 */
package cn.elvetro.manga.logic;

public class ImageInfo2 {
    public String name;
    public String url;
    public String path;
    public int width;
    public int height;
    public int size;
}
