/*
 * Fresco drawee view that paints a white triangle over its bottom edge to give a slanted bottom,
 * and can tint the area above the slant with translucent black. The angle in degrees comes from an
 * attribute or from setCorner. The drop of the slant at the left edge is tan(angle) times the view
 * height.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import cn.elvetro.manga.ui.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class ObliqueBottomView extends SimpleDraweeView{
    private float corner;
    private Path obliquePath;
    private Paint fillPaint;
    private Paint maskPaint;
    private boolean maskEnabled = false;

    public ObliqueBottomView(Context context, AttributeSet attrs) {
        super(context,attrs,0);

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ObliqueBottomView,0,0);
        // Values outside 0–90 fall back to 0, which gives a zero-height triangle.
        corner = ta.getFloat(0,0);
        if(corner < 0 || corner > 90)
            corner = 0;

        ta.recycle();

        obliquePath = new Path();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.BLACK);
        // An alpha of 0x21 out of 255 is about 13% opacity.
        maskPaint.setAlpha(0x21);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        double deg = corner * Math.PI/180;
        // For example, 10° with a 300px height gives tan ≈ 0.176, so the drop is about 52px.
        int cornerHeight = (int) (Math.tan(deg) * getHeight());
        obliquePath.reset();
        // cover
        obliquePath.moveTo(getWidth(),getHeight());
        obliquePath.lineTo(0,getHeight());
        obliquePath.lineTo(0,getHeight()-cornerHeight);
        obliquePath.close();
        canvas.drawPath(obliquePath,fillPaint);

        if(maskEnabled){
            obliquePath.reset();
            // The mask covers the quadrilateral above the slanted edge, so it meets the white
            // triangle along the diagonal.
            obliquePath.moveTo(getWidth(),getHeight());
            obliquePath.lineTo(0,getHeight()-cornerHeight);
            obliquePath.lineTo(0,0);
            obliquePath.lineTo(getWidth(),0);
            obliquePath.close();
            canvas.drawPath(obliquePath,maskPaint);
        }
    }

    public void setCorner(int deg){
        // No range check or invalidate happens here; the angle takes effect on the next draw.
        this.corner = deg;
    }

    public void setMask(boolean enabled){
        this.maskEnabled = enabled;
    }

    /**
     * alpha runs from 0 to 255.
     */
    public void setMaskAlpha(int alpha){
        if(maskPaint != null)
            maskPaint.setAlpha(alpha);
    }
}
