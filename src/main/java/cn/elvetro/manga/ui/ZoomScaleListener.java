package cn.elvetro.manga.ui;

import cn.elvetro.common.widget.GestureHandler;

/**
 * Pinch zoom of the focused image of a ZoomGallery; the zoom is brought back into its limits
 * when the fingers lift.
 */
class ZoomScaleListener implements GestureHandler.ZoomListener
{
  final ZoomGallery gallery;
  private float focusX;
  private float focusY;

  ZoomScaleListener(ZoomGallery gallery)
  {
    this.gallery = gallery;
  }

  @Override
  public boolean onScaleBegin(float x, float y)
  {
    if (gallery.zoomImage == null)
      return false;
    focusX = x;
    focusY = y;
    gallery.scrollLocked = true;
    return true;
  }

  @Override
  public boolean onScale(float factor, float span)
  {
    gallery.zoomImage.zoomAt(factor, focusX, focusY);
    return true;
  }

  @Override
  public void onScaleEnd()
  {
    gallery.zoomImage.normalizeZoom(focusX, focusY);
    gallery.zoomScrolling = true;
  }
}
