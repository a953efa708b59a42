/*
 * Resizes a Fresco image view once its final image has loaded: the height is fixed at 20 dp and
 * the width is scaled from the image's own size to keep its aspect ratio, then a new layout is
 * requested.
 */
package cn.elvetro.manga.md.widget;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import app.support2.ScreenUtil;

class HeaderCoverSizeListener extends BaseControllerListener {
    final DetailHeaderView header;
    final SimpleDraweeView cover;

    HeaderCoverSizeListener(DetailHeaderView detailHeaderView, SimpleDraweeView simpleDraweeView) {
        this.header = detailHeaderView;
        this.cover = simpleDraweeView;
    }


    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        super.onFinalImageSet(id, (ImageInfo) imageInfo, animatable);
        ImageInfo info = (ImageInfo) imageInfo;
        int height = ScreenUtil.dpToPx(20.0F, header.getContext());
        // Multiplying before dividing keeps precision until the last step, which truncates. For
        // example, a 300x100 image at a 60 px height gives 300*60/100 = 180 px wide.
        int width = info.getWidth() * height / info.getHeight();
        ViewGroup.LayoutParams params = cover.getLayoutParams();
        params.width = width;
        params.height = height;
        cover.requestLayout();
    }
}
