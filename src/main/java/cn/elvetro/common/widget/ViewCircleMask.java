/*
 * Draws a filled circle of a styled radius, centered in the view, with a stroked ring on top. The
 * fill switches between a normal and a pressed color. All colors, the radius and the stroke width
 * are read once in the constructor. setPressed recolors the fill paint, and dispatchSetPressed
 * requests the redraw.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.elvetro.manga.ui.R;

public class ViewCircleMask extends View {

	private int radius;
	private int normalColor;	
	private int pressedColor;
	private int strokeWidth;
	private Paint fillPaint;
	private Paint strokePaint;

	public ViewCircleMask(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ViewCircleMask, 0, 0);
        // Attributes are read by index within the ViewCircleMask styleable, so these indices must
        // match its declared attribute order. Any attribute that is missing reads as 0.
        radius = a.getDimensionPixelSize(2, 0);
        int strokeColor = a.getColor(3, 0);
        strokeWidth = a.getDimensionPixelSize(4, 0);
        normalColor = a.getColor(0, 0);
        pressedColor = a.getColor(1, 0);
        a.recycle();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(isPressed() ? pressedColor : normalColor);
        
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, fillPaint);
		// The ring's radius is pulled in by half the stroke width so the whole stroke lies inside
		// the fill. For example, radius 20 and stroke 4 give a ring at 18 that covers 16 to 20.
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius - strokeWidth / 2, strokePaint);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The color is updated after super so that isPressed() already reflects the new state. The
		// invalidate comes from dispatchSetPressed, which super.setPressed calls.
		fillPaint.setColor(isPressed() ? pressedColor : normalColor);
	}
}
