/*
 * Shows a SystemMessage as an image pop-up. onCreate inflates a layout with a transparent
 * background, wires the clicks and posts loadImage to the image view's queue so the load starts
 * after the view is attached. ImageLoadListener then sizes the view and shows closeBtn, or
 * dismisses the dialog. Tapping the image follows the message's link when its control type is
 * positive.
 */
package cn.elvetro.manga.md.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import app.stat.event.SystemNoticeEvent;
import app.util.BukaUtils;
import cn.elvetro.manga.md.db.sys_msg.SystemMessage;
import cn.elvetro.manga.ui.R;

public class SplashDialog extends Dialog {

  private SystemMessage message;
  private SimpleDraweeView imageView;
  /**
   * Package-private so ImageLoadListener can make it visible after a successful load.
   */
  ImageView closeBtn;

  public SplashDialog(Context context, SystemMessage ad) {
    super(context, R.style.MyDialogStyleBottom);
    this.message = ad;
  }

  public void loadImage() {
    SimpleDraweeView adImage = imageView;
    // The image URL is carried in the message's extra field.
    String imageUrl = message.getExtra();
    Context context = getContext();
    if (context == null) {
      dismiss();
    } else {
      ViewGroup.LayoutParams params = adImage.getLayoutParams();
      ImageLoadListener listener = new ImageLoadListener(this, adImage, context, params);
      DraweeController controller = Fresco.newDraweeControllerBuilder()
        .setControllerListener(listener)
        .setUri(Uri.parse(imageUrl))
        .build();
      adImage.setController(controller);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_layout_splash);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    imageView = (SimpleDraweeView) findViewById(R.id.ad_image_view);
    closeBtn = (ImageView) findViewById(R.id.ad_image_close_btn);

    closeBtn.setOnClickListener(clickListener);
    imageView.setOnClickListener(clickListener);

    imageView.post(this::loadImage);
  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ad_image_close_btn:
          dismiss();
          break;
        case R.id.ad_image_view:
          // When the message has no control type or a non-positive one, taps on the image are
          // ignored and the dialog stays open.
          if (message != null && message.getCtrlType() != null && message.getCtrlType() > 0) {
            BukaUtils.openWithReferSecond(getContext(), message.getCtrlType(), message.getCtrlParam());
            // The event is sent with the message id and the codes 2 and 1 as given.
            new SystemNoticeEvent(message.getId(), 2, 1).send();
            dismiss();
          }
          break;
      }
    }
  };
}
