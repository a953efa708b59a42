package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Follows the selected item of a ZoomGallery: its image becomes the zoomable one and the page
 * change is reported.
 */
class ZoomSelectListener implements AdapterView.OnItemSelectedListener
{
  final ZoomGallery gallery;

  ZoomSelectListener(ZoomGallery gallery)
  {
    this.gallery = gallery;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    gallery.focusedPosition = position;
    gallery.zoomImage = view instanceof ZoomImageView ? (ZoomImageView) view : null;
    gallery.zoomScrolling = false;
    gallery.onPageChanged(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
