/*
 * Carries one finished load from a LoadTask's background loop to onProgressUpdate: url, bitmap and
 * priority.
 */
package cn.elvetro.manga.logic;

import android.graphics.Bitmap;

class LoadResult extends Object {
    String url;
    Bitmap bitmap;
    int priority;

    public LoadResult(String url, Bitmap bitmap, int priority) {
        this.url = url;
        this.bitmap = bitmap;
        this.priority = priority;
    }
}
