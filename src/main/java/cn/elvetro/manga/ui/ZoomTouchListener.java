package cn.elvetro.manga.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches of a ZoomGallery to its pinch and gesture detectors first; while a pinch is
 * on, the gallery does not scroll.
 */
class ZoomTouchListener implements View.OnTouchListener
{
  final ZoomGallery gallery;

  ZoomTouchListener(ZoomGallery gallery)
  {
    this.gallery = gallery;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    if (gallery.consumeTouch(event))
      return true;
    gallery.zoomHelper.onTouchEvent(event);
    gallery.gestureDetector.onTouchEvent(event);
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
    {
      boolean locked = gallery.scrollLocked;
      gallery.scrollLocked = false;
      if (gallery.zoomImage != null)
        gallery.zoomImage.snapToBounds();
      return locked;
    }
    return gallery.scrollLocked;
  }
}
