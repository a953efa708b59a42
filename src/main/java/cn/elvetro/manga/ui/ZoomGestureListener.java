package cn.elvetro.manga.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap on the focused image of a ZoomGallery zooms in at the tap, or back to fit.
 */
class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final ZoomGallery gallery;

  ZoomGestureListener(ZoomGallery gallery)
  {
    this.gallery = gallery;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e)
  {
    if (gallery.zoomImage == null)
      return false;
    gallery.zoomImage.toggleZoom(e.getX(), e.getY());
    gallery.zoomScrolling = true;
    return true;
  }
}
