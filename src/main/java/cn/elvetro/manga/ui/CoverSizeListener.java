/*
 * Resizes a cover image view once its final image has loaded, fixing the height at 20dp and
 * setting the width from the image's aspect ratio.
 */
package cn.elvetro.manga.ui;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import app.support2.ScreenUtil;

class CoverSizeListener extends BaseControllerListener {
    final ViewComicShowDetail detail;
    final SimpleDraweeView cover;

    CoverSizeListener(ViewComicShowDetail detail, SimpleDraweeView cover) {
        this.detail = detail;
        this.cover = cover;
    }

    @Override
    public void onFinalImageSet(
            String id,
            Object imageInfo,
            Animatable anim) {
        ImageInfo info = (ImageInfo) imageInfo;
        super.onFinalImageSet(id, info, anim);
        // fixed 20dp height, width follows the image's aspect ratio
        int height = ScreenUtil.dpToPx(20.0f,this.detail.getContext());
        // Multiplying before dividing keeps integer precision: a 300x100 image with a 40 px height
        // gives 300*40/100 = 120 px wide.
        int scale = info.getWidth() * height/info.getHeight();
        ViewGroup.LayoutParams params = cover.getLayoutParams();
        params.width = scale;
        params.height = height;
        // Needed so the changed LayoutParams take effect on screen.
        cover.requestLayout();
    }
}
