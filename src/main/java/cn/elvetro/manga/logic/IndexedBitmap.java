package cn.elvetro.manga.logic;

import android.graphics.Bitmap;

/**
 * Pairs a Bitmap with an int index in package-visible fields.
 */
class IndexedBitmap
{

    public IndexedBitmap(int index, Bitmap bitmap)
    {
        this.index = index;
        this.bitmap = bitmap;
    }

    int index;
    Bitmap bitmap;
}
