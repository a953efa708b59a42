package cn.elvetro.manga.ui;

import android.graphics.Bitmap;

import cn.elvetro.manga.logic.PictureLoader;

/**
 * Shows the downloaded avatar on the profile screen.
 */
class AvatarLoadCallback implements PictureLoader.BitmapListener {
    final ActivityEditUserInfo activity;

    AvatarLoadCallback(ActivityEditUserInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(int index, Bitmap bitmap) {
        if (activity.avatarView != null) {
            activity.avatarView.setImageBitmap(bitmap);
        }
    }
}
