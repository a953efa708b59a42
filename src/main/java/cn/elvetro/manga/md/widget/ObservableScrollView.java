/*
 * A ScrollView that reports each scroll offset change to one optional listener after the
 * superclass has handled it, passing itself with the new and old x and y.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    public interface ScrollListener {
        void onScrollChanged2(ObservableScrollView v, int x, int y, int oldx, int oldy);
    }

    /**
     * Holds a single listener: setting another replaces it, and null stops notifications.
     */
    private ScrollListener scrollListener;
    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            //当scroll position发生变化的时候通知其Listener
            scrollListener.onScrollChanged2(this, x,  y, oldx, oldy);
        }
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
