package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.elvetro.manga.logic.BitmapCallback;

/**
 * Keeps each loaded cover of a ViewFavoriteGrid and shows it in its cell.
 */
class FavoriteCoverListener implements BitmapCallback {
    final ViewFavoriteGrid grid;

    FavoriteCoverListener(ViewFavoriteGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onBitmapLoaded(int mangaId, Bitmap bitmap) {
        if (bitmap == null)
            return;
        grid.imageLoader.put(mangaId, bitmap);
        ImageView imageView = (ImageView) grid.findViewWithTag(String.format("favlogotag%d", Integer.valueOf(mangaId)));
        if (imageView != null)
            imageView.setImageBitmap(bitmap);
    }
}
