package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.elvetro.manga.logic.BitmapCallback;

/**
 * Keeps each loaded cover of a ViewFavoriteList and shows it in its row.
 */
class FavoriteLoadCallback implements BitmapCallback {
	final ViewFavoriteList list;

	FavoriteLoadCallback(ViewFavoriteList list) {
		this.list = list;
	}

	@Override
	public void onBitmapLoaded(int id, Bitmap bitmap) {
		if (bitmap == null)
			return;
		list.bitmapCache.put(id, bitmap);
		ImageView imageView = (ImageView) list.findViewWithTag(String.format("favlisttag%d", id));
		if (imageView != null)
			imageView.setImageBitmap(bitmap);
	}
}
