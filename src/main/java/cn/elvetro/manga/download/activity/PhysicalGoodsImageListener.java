package cn.elvetro.manga.download.activity;

import android.graphics.drawable.Animatable;
import android.widget.LinearLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Sets one thumbnail's width once its image loads, keeping the image's aspect ratio at the
 * activity's thumbHeight. The width is image width over image height times thumbHeight, truncated:
 * an 800×600 image at thumbHeight 150 gives 200. The cast requires the view to sit in a
 * LinearLayout.
 */
class PhysicalGoodsImageListener extends BaseControllerListener {
    final ActivityPhysicalGoods activity;
    final SimpleDraweeView draweeView;

    PhysicalGoodsImageListener(ActivityPhysicalGoods activityPhysicalGoods, SimpleDraweeView simpleDraweeView) {
        this.activity = activityPhysicalGoods;
        this.draweeView = simpleDraweeView;
    }

    @Override // com.facebook.drawee.controller.BaseControllerListener, com.facebook.drawee.controller.ControllerListener
    public void onFinalImageSet(String id, Object obj, Animatable animatable) {
        ImageInfo imageInfo = (ImageInfo) obj;
        super.onFinalImageSet(id, imageInfo, animatable);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.draweeView.getLayoutParams();
        layoutParams.width = (int) ((float) imageInfo.getWidth() / imageInfo.getHeight() * this.activity.thumbHeight);
        this.draweeView.setLayoutParams(layoutParams);
    }
}
