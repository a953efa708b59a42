package cn.elvetro.manga.download.activity;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Sizes the physical-goods banner once its final image is known, scaling the image height by
 * screen width over image width. A 1080 px wide screen and a 750×500 image give 500×1080/750 =
 * 720. That height is also stored as the activity's scrollThreshold.
 */
class PhysicalGoodsBannerImageListener extends BaseControllerListener {
    final ActivityPhysicalGoods activity;

    PhysicalGoodsBannerImageListener(ActivityPhysicalGoods activityPhysicalGoods) {
        this.activity = activityPhysicalGoods;
    }

    @Override // com.facebook.drawee.controller.BaseControllerListener, com.facebook.drawee.controller.ControllerListener
    public void onFinalImageSet(String id, Object obj, Animatable animatable) {
        ImageInfo imageInfo = (ImageInfo) obj;
        super.onFinalImageSet(id, imageInfo, animatable);
        int screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        int height = (int) (((float) (imageInfo.getHeight() * screenWidth)) / imageInfo.getWidth());
        this.activity.scrollThreshold = height;
        ViewGroup.LayoutParams layoutParams = this.activity.bannerImage.getLayoutParams();
        layoutParams.height = height;
        this.activity.bannerImage.setLayoutParams(layoutParams);
    }
}
