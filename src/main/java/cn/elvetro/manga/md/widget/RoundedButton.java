/*
 * Button whose background is turned into a RoundedDrawable with a configurable corner radius,
 * border width, border color and oval shape. The constructor reads these from the RoundedButton
 * styleable attributes by index. Any background passed to setBackground or setBackgroundDrawable
 * is then wrapped and styled before the framework receives it. The setters change a field and
 * restyle the current drawable in place only when the value differs. For LayerDrawable
 * backgrounds, applyDrawable walks the layers so each RoundedDrawable inside gets the same
 * settings.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;

import cn.elvetro.manga.ui.R;

import com.makeramen.roundedimageview.RoundedDrawable;

public class RoundedButton extends Button {
    private Drawable drawable;
    private final float[] cornerRadii = new float[] { 0, 0, 0, 0 };

    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    private float borderWidth;
    private boolean oval;

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedButton, 0, 0);
        // Styleable indices used here: 0 is border color, 1 border width, 2 corner radius and 3
        // oval; the single radius is copied to all four corners.
        final int radius = typedArray.getDimensionPixelSize(2, 0);
        for (int i = 0; i < cornerRadii.length; ++i) {
            cornerRadii[i] = radius;
        }

        // The default -1 marks a missing width, and any negative result is treated as no border.
        borderWidth = typedArray.getDimensionPixelSize(1, -1);
        if (borderWidth < 0) {
            borderWidth = 0;
        }
        borderColor = typedArray.getColorStateList(0);
        if (borderColor == null) {
            borderColor = ColorStateList.valueOf(Color.BLACK);
        }
        oval = typedArray.getBoolean(3, false);

        // Restyles the drawable held in the drawable field, the same object already handed to the
        // framework, now that the attribute values are known; no new background is set on the view
        // here.
        updateDrawable(true);
        typedArray.recycle();
    }

    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so that both entry points wrap and style the
        // drawable.
        setBackgroundDrawable(background);
    }

    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.drawable = background;
        updateDrawable(true);
        // The framework receives the wrapped and styled drawable, not the one passed in.
        super.setBackgroundDrawable(drawable);
    }

    private void applyDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof RoundedDrawable) {
            RoundedDrawable d = (RoundedDrawable) drawable;
            d.setScaleType(ImageView.ScaleType.FIT_XY);
            d.setBorderWidth(borderWidth);
            d.setBorderColor(borderColor);
            d.setOval(oval);
            // cornerRadii can still be null here when the super constructor sets a background,
            // because this class's field initializers have not run yet at that point.
            if (cornerRadii != null) {
                d.setCornerRadius(cornerRadii[0], cornerRadii[1], cornerRadii[2], cornerRadii[3]);
            }
        } else if (drawable instanceof LayerDrawable) {
            // loop through layers to and set drawable parameters
            LayerDrawable ld = ((LayerDrawable) drawable);
            final int layers = ld.getNumberOfLayers();
            for (int i = 0; i < layers; i++) {
                applyDrawable(ld.getDrawable(i));
            }
        }
    }

    private void updateDrawable(boolean isNewDrawable) {
        if (isNewDrawable) {
            drawable = RoundedDrawable.fromDrawable(drawable);
        }
        applyDrawable(drawable);
    }

    public void setBorderWidth(float width) {
        if (borderWidth != width) {
            borderWidth = width;
            // false reuses the current drawable instead of wrapping it again, so only its
            // properties change.
            updateDrawable(false);
        }
    }

    public void setBorderColor(int resource) {
        setBorderColor(getResources().getColorStateList(resource));
    }

    public void setIsOval(boolean oval) {
        if (this.oval != oval) {
            this.oval = oval;
            updateDrawable(false);
        }
    }

    public void setBorderColor(ColorStateList color) {
        // The comparison is by reference, so an equal but distinct ColorStateList still triggers a
        // restyle.
        if (borderColor != color) {
            borderColor = color;
            updateDrawable(false);
        }
    }
}
