// Stand-in for ShadowView (com.loopeer.shadow, an AAR): a FrameLayout that paints a soft shadow in
// its shadow colour behind its bounds.
package com.loopeer.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float shadowRadius;
    private int shadowColor = Color.argb(64, 0, 0, 0);

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowRadius = 4 * getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setPadding((int) shadowRadius, (int) shadowRadius, (int) shadowRadius, (int) shadowRadius);
        updatePaint();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        updatePaint();
        invalidate();
    }

    private void updatePaint() {
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(shadowRadius, 0, shadowRadius / 2, shadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius,
                shadowPaint);
        super.onDraw(canvas);
    }
}
