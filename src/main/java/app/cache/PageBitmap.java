/*
 * Result of decoding one page: the bitmap with its bounds, optional tiles, and fields for size,
 * flags, path and index.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.support2.MutablePoint;

class PageBitmap {
    public Bitmap bitmap = null;
    public int width;
    public int height;
    public MutablePoint[] tiles = null;
    public int flags = 0;
    public Rect bounds = null;
    public String path;
    public int index = 0;

}
