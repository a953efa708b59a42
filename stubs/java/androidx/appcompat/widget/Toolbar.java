/*
 * Stand-in for androidx.appcompat.widget.Toolbar (androidx.appcompat). A horizontal bar: a
 * navigation button (its icon from setNavigationIcon or the layout's navigationIcon), a title
 * (from setTitle or the layout's title), then the views the layout puts in it.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Toolbar extends LinearLayout {
    private ImageButton mNavButtonView;
    private TextView mTitleTextView;
    private CharSequence mTitleText;
    // the icon and title set last: setting them again changes nothing, so no new frame is asked for
    private int mNavIconRes;

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("navigationIcon".equals(name)) {
                    int icon = attrs.getAttributeResourceValue(i, 0);
                    if (icon != 0) {
                        setNavigationIcon(icon);
                    }
                } else if ("title".equals(name)) {
                    int title = attrs.getAttributeResourceValue(i, 0);
                    setTitle(title != 0 ? context.getText(title) : attrs.getAttributeValue(i));
                }
            }
        }
    }

    private void ensureNavButtonView() {
        if (mNavButtonView == null) {
            mNavButtonView = new ImageButton(getContext(), null, android.R.attr.borderlessButtonStyle);
            mNavButtonView.setContentDescription("Navigate up");
            addView(mNavButtonView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setNavigationIcon(Drawable icon) {
        ensureNavButtonView();
        mNavIconRes = 0;
        mNavButtonView.setImageDrawable(icon);
    }

    public void setNavigationIcon(int resId) {
        if (mNavButtonView != null && mNavIconRes == resId) {
            return;
        }
        ensureNavButtonView();
        mNavIconRes = resId;
        mNavButtonView.setImageResource(resId);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        ensureNavButtonView();
        mNavButtonView.setOnClickListener(listener);
    }

    public CharSequence getTitle() {
        return mTitleText;
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        if (mTitleTextView != null && android.text.TextUtils.equals(mTitleText, title)) {
            return;
        }
        if (mTitleTextView == null) {
            mTitleTextView = new TextView(getContext());
            mTitleTextView.setSingleLine();
            mTitleTextView.setTextSize(20);
            addView(mTitleTextView, mNavButtonView != null ? 1 : 0,
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        mTitleText = title;
        mTitleTextView.setText(title);
    }

    public void setTitleTextColor(int color) {
        if (mTitleTextView == null) {
            setTitle(mTitleText);
        }
        mTitleTextView.setTextColor(color);
    }
}
