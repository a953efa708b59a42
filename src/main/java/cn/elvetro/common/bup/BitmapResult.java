/*
 * Pairs a decoded bitmap, null on failure, with the native scale factor.
 */
package cn.elvetro.common.bup;

import android.graphics.Bitmap;

public class BitmapResult {
    public Bitmap bitmap;
    public float scale;
}
