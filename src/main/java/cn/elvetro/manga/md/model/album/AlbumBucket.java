/*
 * Serializable group of gallery images from one folder, holding its display name, folder path,
 * image count and items.
 */
package cn.elvetro.manga.md.model.album;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumBucket implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    public int count = 0;

    public boolean selected = false;
    public ArrayList<ImageItem> items;
}
