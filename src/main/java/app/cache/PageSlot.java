package app.cache;

import android.graphics.Bitmap;

/**
 * Per-page state; scale defaults to 1.0, meaning no scaling.
 */
class PageSlot {
	public String path;
	public int pageIndex = 0;
	public int offset = 0;
	public int width;
	public int height;
	public int flags = 0;
	public float scale = 1.0f;
	public Bitmap bitmap;
};
