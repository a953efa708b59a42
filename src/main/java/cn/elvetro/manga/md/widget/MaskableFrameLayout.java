package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.elvetro.manga.ui.R;

/**
 * Frame layout whose children show only where its mask drawable (mflMask) is opaque. The mask is
 * drawn into a bitmap of the view's size once the first layout has given the view a size.
 */
public class MaskableFrameLayout extends FrameLayout {
    Drawable maskSource;
    private Bitmap mask;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskableFrameLayout);
        maskSource = a.getDrawable(R.styleable.MaskableFrameLayout_mflMask);
        a.recycle();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new MaskLayoutListener(this, observer));
    }

    /**
     * Without a mask drawable there is no mask, and the children draw as in a plain FrameLayout.
     */
    Bitmap createMask(Drawable source) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
        source.setBounds(0, 0, getWidth(), getHeight());
        source.draw(new Canvas(bitmap));
        return bitmap;
    }

    void applyMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The children are drawn into a layer, which the mask then cuts with DST_IN.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
