/*
 * Passes the system window insets it receives to every registered InsetsListener, then lets View
 * do its normal fitting. setFitsSystemWindows(true) in the constructor makes the framework deliver
 * insets here. Listeners are called in the order they were added. Returning false leaves the
 * insets unconsumed, so dispatch continues to other views.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FitWindowView extends View {
    /**
     * Registration order is kept; a listener added twice is called twice for each inset change.
     */
    private List<InsetsListener> listeners = new LinkedList<>();

    public interface InsetsListener {
        void onFitInsets(int left, int top, int right, int bottom);
    }

    public FitWindowView(Context context) {
        super(context);
        setFitsSystemWindows(true);
    }

    public void addListener(InsetsListener insetsListener) {
        this.listeners.add(insetsListener);
    }

    @Override
    protected boolean fitSystemWindows(Rect rect) {
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        Iterator<InsetsListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onFitInsets(left, top, right, bottom);
        }
        // With fitsSystemWindows on, super applies the insets as this view's padding after the
        // listeners have seen them.
        super.fitSystemWindows(rect);
        return false;
    }
}
