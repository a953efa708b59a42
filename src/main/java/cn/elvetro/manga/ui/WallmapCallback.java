package cn.elvetro.manga.ui;

import android.graphics.Bitmap;

import cn.elvetro.manga.logic.BitmapCallback;

/**
 * Puts each loaded picture into its row; the key holds the row in the high 16 bits and the
 * picture in the low 16 bits.
 */
class WallmapCallback implements BitmapCallback
{
	final ViewWallmap wallmap;

	WallmapCallback(ViewWallmap wallmap)
	{
		this.wallmap = wallmap;
	}

	@Override
	public void onBitmapLoaded(int key, Bitmap bitmap)
	{
		int row = key >>> 16;
		if (bitmap != null && wallmap.rows != null && row < wallmap.rows.size())
			((WallmapRow) wallmap.rows.get(row)).setBitmap(key & 0xffff, bitmap);
	}
}
