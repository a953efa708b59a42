package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Adds a click listener on creation; the touch and scroll overrides only call the superclass.
 */
public class MyWebView extends WebView {

    public MyWebView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        setOnClickListener(new WebViewClickListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        return super.onTouchEvent(paramMotionEvent);
    }

    @Override
    public void scrollBy(int paramInt1, int paramInt2) {
        super.scrollBy(paramInt1, paramInt2);
    }

    @Override
    public void scrollTo(int paramInt1, int paramInt2) {
        super.scrollTo(paramInt1, paramInt2);
    }
}
