package cn.elvetro.manga.ui;

import android.graphics.Bitmap;

import cn.elvetro.manga.logic.BitmapCallback;

/**
 * Puts a loaded cover of a ViewMangaList into its cache, keyed by manga id, and redraws the rows.
 */
class ImageLoadCallback implements BitmapCallback {
	final ViewMangaList list;

	ImageLoadCallback(ViewMangaList list) {
		this.list = list;
	}

	@Override
	public void onBitmapLoaded(int key, Bitmap bitmap) {
		if (bitmap != null && list.bitmapCache != null) {
			list.bitmapCache.put(key, bitmap);
			list.refresh();
		}
	}
}
