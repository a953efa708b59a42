/*
 * Fresco listener for the SplashDialog image. A failed load, missing image info or a zero
 * dimension dismisses the dialog. A final image resizes the view to the image's aspect ratio and
 * reveals the close button.
 */
package cn.elvetro.manga.md.dialog;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import app.support2.ScreenUtil;

class ImageLoadListener extends BaseControllerListener {
  final SplashDialog dialog;
  final SimpleDraweeView imageView;
  final Context context;
  final ViewGroup.LayoutParams params;

  ImageLoadListener(SplashDialog dialog, SimpleDraweeView imageView, Context context, ViewGroup.LayoutParams params) {
    this.dialog = dialog;
    this.imageView = imageView;
    this.context = context;
    this.params = params;
  }

  @Override
  public void onFailure(String id, Throwable throwable) {
    throwable.printStackTrace();
    dialog.dismiss();
  }

  @Override
  public void onFinalImageSet(String id, @Nullable Object imageInfoObj, @Nullable Animatable animatable) {
    ImageInfo imageInfo = (ImageInfo) imageInfoObj;
    if (imageInfo == null) {
      dialog.dismiss();
      return;
    }
    int imageHeight = imageInfo.getHeight();
    int imageWidth = imageInfo.getWidth();
    if (imageHeight == 0 || imageWidth == 0) {
      dialog.dismiss();
      return;
    }

    // Before layout the view's width is 0, so 83% of the display width is used instead.
    int width = imageView.getWidth();
    if (width == 0) {
      width = (int) (ScreenUtil.getDisplayWidth(context) * 0.83f);
    }

    // Example: a width of 830 and a 600x900 image give 830*900/600 = 1245. On a display 1200
    // pixels high that exceeds the cap and becomes 1080, so a capped image no longer keeps its
    // ratio.
    int height = (int) (width * imageHeight / (float) (imageWidth));
    int maxHeight = ScreenUtil.getDisplayHeight(context);

    if (height > maxHeight) {
      height = (int)(maxHeight * 0.9f);
    }

    params.width = width;
    params.height = height;
    imageView.setLayoutParams(params);
    dialog.closeBtn.setVisibility(View.VISIBLE);
  }

  @Override
  public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
  }
}
