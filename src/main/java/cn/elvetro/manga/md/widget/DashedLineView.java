/*
 * Draws a horizontal row of filled rectangles (dashes) across the padded width, centring the row
 * by splitting leftover pixels between both ends. Dash width, gap and color start from resource
 * values, are then overridden by layout attributes, and can be changed at runtime through setters
 * that redraw.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.elvetro.manga.ui.R;

public class DashedLineView extends View {
  private int dashColor;
  private Paint dashPaint;
  private int dashSpace;
  private int dashWidth;
  private int defaultColor;
  private int defaultSpace;
  private int defaultWidth;

  public int getDashColor() {
    return this.dashColor;
  }

  public int getDashSpace() {
    return this.dashSpace;
  }

  public int getDashWidth() {
    return this.dashWidth;
  }

  /**
   * init must run first so the resource values exist as fallbacks; styled attribute positions 2, 1
   * and 0 then override width, space and color.
   */
  public DashedLineView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    init();
    TypedArray typedArray = context.obtainStyledAttributes(attrs,
        R.styleable.DashedLineView, 0, 0);
    this.dashWidth = (int) typedArray.getDimension(2, this.defaultWidth);
    this.dashSpace = (int) typedArray.getDimension(1, this.defaultSpace);
    this.dashColor = typedArray.getColor(0, this.defaultColor);
    typedArray.recycle();
    // The paint caches its own color, so it is reset after the attribute color replaces the one
    // set in init.
    this.dashPaint.setColor(this.dashColor);
  }

  private void init() {
    this.dashWidth = ((int) getResources().getDimension(2131165298));
    this.dashSpace = ((int) getResources().getDimension(2131165297));
    this.defaultWidth = this.dashWidth;
    this.defaultSpace = this.dashSpace;
    this.dashColor = getResources().getColor(2131099754);
    this.defaultColor = this.dashColor;
    this.dashPaint = new Paint();
    this.dashPaint.setAntiAlias(true);
    this.dashPaint.setColor(this.dashColor);
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int paddingLeft = getPaddingLeft();
    int paddingRight = getPaddingRight();
    int width = getWidth() - paddingLeft - paddingRight;
    // Counts how many extra dash-plus-gap steps fit after the first dash. For width 104, dash 10,
    // gap 5: (104 − 10) / 15 = 6, so indexes 0..6 draw 7 dashes.
    int count = (width - this.dashWidth) / (this.dashWidth + this.dashSpace);
    // the leftover space is split evenly on both sides
    int start = paddingLeft + (width - this.dashWidth) % (this.dashWidth + this.dashSpace) / 2;
    for (int index = 0;; index++) {
      if (index > count) {
        return;
      }
      int left = start + index * (this.dashWidth + this.dashSpace);
      // Each dash fills the full view height; the top padding and bottom padding are not applied.
      canvas.drawRect(left, 0.0F, left + this.dashWidth, getHeight(), this.dashPaint);
    }
  }

  public void setDashColor(int color) {
    this.dashColor = color;
    // Width and space setters only need a redraw, but color also has to be copied into the paint
    // that onDraw uses.
    this.dashPaint.setColor(color);
    invalidate();
  }

  public void setDashSpace(int space) {
    this.dashSpace = space;
    invalidate();
  }

  public void setDashWidth(int width) {
    this.dashWidth = width;
    invalidate();
  }
}
