/*
 * An overlay that shows one of four corner hint panels. findTipViews must run after the child
 * views exist before showTip does anything; showTip makes the overlay visible, shows one corner,
 * with side 0 meaning left and any other value right, and records that it is shown. hideTips hides
 * the overlay and reports whether it hid anything.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 区域提示
 */
public class ViewRegionTips extends RelativeLayout
{
  private LinearLayout leftTopTip = null;
  private LinearLayout rightTopTip = null;
  private LinearLayout leftBottomTip = null;
  private LinearLayout rightBottomTip = null;
  /**
   * True from showTip until a successful hideTips; isShowing returns it.
   */
  private boolean shown = false;

  public ViewRegionTips(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ViewRegionTips(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public final void findTipViews()
  {
    this.leftTopTip = ((LinearLayout)findViewById(R.id.tip_lefttop));
    this.rightTopTip = ((LinearLayout)findViewById(R.id.tip_righttop));
    this.leftBottomTip = ((LinearLayout)findViewById(R.id.tip_leftbottom));
    this.rightBottomTip = ((LinearLayout)findViewById(R.id.tip_rightbottom));
  }

  public final void showTip(int side, boolean top)
  {
    // Does nothing until findTipViews has found the top panels.
    if ((this.leftTopTip != null) && (this.rightTopTip != null))
    {
      setVisibility(View.VISIBLE);
      this.leftTopTip.setVisibility(View.GONE);
      this.rightTopTip.setVisibility(View.GONE);
      this.leftBottomTip.setVisibility(View.GONE);
      this.rightBottomTip.setVisibility(View.GONE);
      if (side == 0)
      {
        if (top)
          this.leftTopTip.setVisibility(View.VISIBLE);
        else
          this.leftBottomTip.setVisibility(View.VISIBLE);
      }
      else if (top)
      {
        this.rightTopTip.setVisibility(View.VISIBLE);
      }
      else
      {
        this.rightBottomTip.setVisibility(View.VISIBLE);
      }
      this.shown = true;
    }
  }

  public final boolean hideTips()
  {
    boolean result;
    // Returns false when nothing was shown, so the caller can tell whether the call dismissed a
    // tip.
    if (!this.shown)
    {
      result = false;
    }
    else if ((this.leftTopTip != null) && (this.rightTopTip != null))
    {
      // Only the top panels are reset; hiding the overlay hides any bottom panel too, and the next
      // showTip resets all four.
      this.rightTopTip.setVisibility(View.GONE);
      this.leftTopTip.setVisibility(View.GONE);
      setVisibility(View.GONE);
      this.shown = false;
      result = true;
    }
    else
    {
      result = false;
    }
    return result;
  }

  public final boolean isShowing()
  {
    return this.shown;
  }
}
