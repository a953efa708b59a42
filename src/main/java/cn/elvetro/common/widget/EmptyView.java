/*
 * Placeholder view that inflates the view_empty layout into itself and can take an icon and a
 * message from XML attributes. It then pads itself by 20 dp on every side and centres its contents
 * in a vertical column.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.support2.ScreenUtil;
import cn.elvetro.manga.ui.R;

public class EmptyView extends LinearLayout {
    private TextView messageView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.view_empty, this);
        this.messageView = (TextView) findViewById(R.id.message);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
            // Indices 0 and 1 follow the attribute order of the EmptyView styleable; the array is
            // recycled as soon as both are read.
            Drawable icon = a.getDrawable(0);
            CharSequence text = a.getText(1);
            a.recycle();

            if (icon != null) {
                ImageView iconView = (ImageView) findViewById(R.id.icon);
                iconView.setImageDrawable(icon);
            }

            // A missing text attribute gives null, which leaves the layout's own message in place.
            setEmptyText(text);
        }

        int padding = ScreenUtil.dpToPx(20, context);
        setPadding(padding, padding, padding, padding);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Null is ignored so the current message stays.
     */
    public void setEmptyText(CharSequence text) {
        if (text != null) {
            messageView.setText(text);
        }
    }

    public void setEmptyText(@StringRes int resId) {
        this.messageView.setText(resId);
    }
}
