/*
 * A Gallery that pages with flings and, when an image is zoomed, lets drags pan that image before
 * the gallery scrolls. initGestures, run by both constructors, wires a scale helper, a gesture
 * detector with long press off, and touch and selection listeners, each built with this gallery,
 * which can reach its package-visible flags. onFling turns a fling into one key step, and onScroll
 * decides whether a drag pans zoomImage or scrolls the gallery. consumeTouch and onPageChanged are
 * empty hooks for subclasses.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import cn.elvetro.manga.util.GestureHelper;

public class ZoomGallery extends Gallery
{
  GestureDetector gestureDetector = null;
  GestureHelper zoomHelper = null;
  boolean scrollLocked = false;
  /**
   * When true, onScroll offers drags to zoomImage first.
   */
  boolean zoomScrolling = false;
  /**
   * When false, both onFling and onScroll return true without moving the gallery.
   */
  boolean flingEnabled = true;
  /**
   * A fling pages only when this equals the selected position.
   */
  protected int focusedPosition = 0;
  protected ZoomImageView zoomImage = null;

  public ZoomGallery(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initGestures();
  }

  public ZoomGallery(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initGestures();
  }

  private void initGestures()
  {
    this.zoomHelper = GestureHelper.create(getContext(), new ZoomScaleListener(this));
    this.gestureDetector = new GestureDetector(getContext(), new ZoomGestureListener(this));
    this.gestureDetector.setIsLongpressEnabled(false);
    setLongClickable(false);
    setClickable(false);
    setVerticalFadingEdgeEnabled(false);
    setHorizontalFadingEdgeEnabled(false);
    setOnTouchListener(new ZoomTouchListener(this));
    setOnItemSelectedListener(new ZoomSelectListener(this));
  }

  protected boolean consumeTouch(MotionEvent event)
  {
    return false;
  }

  protected void onPageChanged(int position)
  {
  }

  @Override
  public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
  {
    // Returns true in every case, so the Gallery's own fling never runs and each fling moves at
    // most one item.
    if ((this.flingEnabled) && (this.focusedPosition == getSelectedItemPosition()))
    {
      int keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
      // A rightward fling moves to the previous item, the left key; otherwise the right key.
      if (velocityX > 0.0F)
        keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
      onKeyDown(keyCode, null);
    }
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY)
  {
    if ((this.zoomScrolling) && (this.zoomImage != null) && (this.zoomImage.isEnabled()))
    {
      Rect visibleRect = new Rect(0, 0, 0, 0);
      this.zoomImage.getGlobalVisibleRect(visibleRect);
      // Positive distanceX is a leftward drag; if the image's left edge is still inside the view,
      // only the vertical pan goes to the image and the gallery scrolls.
      if (distanceX > 0.0F)
      {
        if (visibleRect.left > 0)
        {
          this.zoomImage.dragBy(0.0F, -distanceY);
          return super.onScroll(start, end, distanceX, distanceY);
        }
        else if (this.zoomImage.dragBy(-distanceX, -distanceY))
        {
          return true;
        }
      }
      else if (distanceX < 0.0F)
      {
        if (visibleRect.right < getWidth())
        {
          this.zoomImage.dragBy(0.0F, -distanceY);
          return super.onScroll(start, end, distanceX, distanceY);
        }
        else if (this.zoomImage.dragBy(-distanceX, -distanceY))
        {
          return true;
        }
      }
    }
    // Reached when not zoomed or when the image could not take the drag.
    return !this.flingEnabled ? true : super.onScroll(start, end, distanceX, distanceY);
  }
}
