package cn.elvetro.manga.ui;

import android.graphics.Bitmap;

import cn.elvetro.manga.logic.PictureLoader;

/**
 * Shows the downloaded avatar on the account screen.
 */
class AvatarLoadListener implements PictureLoader.BitmapListener {
    final ActivityUserInfo activity;

    AvatarLoadListener(ActivityUserInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(int index, Bitmap bitmap) {
        if (activity.avatarImage != null) {
            activity.avatarImage.setImageBitmap(bitmap);
        }
    }
}
