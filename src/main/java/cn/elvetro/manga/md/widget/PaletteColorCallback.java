/*
 * Image-load callback that takes a light vibrant color from the loaded bitmap with Palette,
 * falling back to dark gray, and posts it to the title view's listener on the UI thread.
 */
package cn.elvetro.manga.md.widget;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import app.support.ImageLoadListener;
import butterknife.R;

class PaletteColorCallback implements ImageLoadListener {
    final UserCenterTitleView titleView;

    PaletteColorCallback(UserCenterTitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        int color = Palette.generate(bitmap).getLightVibrantColor(titleView.getResources().getColor(R.color.darker_gray));
        // Without a listener no color is delivered, and a failed load delivers nothing either.
        if (titleView.listener != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    titleView.listener.onAction(color);
                }
            };
            titleView.post(task);
        }
    }

    @Override
    public void onFailure() {

    }
}
