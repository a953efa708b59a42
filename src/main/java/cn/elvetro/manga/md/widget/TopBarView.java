package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.view.View;
import android.view.WindowInsets;

/**
 * Invisible view that hands the window's system bar insets to its listener, so the host can size
 * its status bar strip.
 */
public class TopBarView extends View {
    private ScrollListener scrollListener;

    public TopBarView(Context context) {
        super(context);
        setFitsSystemWindows(true);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}
