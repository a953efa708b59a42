/*
 * LinearLayoutManager that can smooth-scroll to a position at a speed the caller chooses and
 * report the scroll to a listener. smoothScrollToPositionWithSpeed builds a one-off
 * LinearSmoothScroller whose speed, direction and snap come from this manager and the method's
 * arguments, then starts it through this manager. The listener hears the start, each seek step and
 * the stop.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothLinearLayoutManager extends LinearLayoutManager {

    public SmoothLinearLayoutManager(Context context) {
        super(context);
    }

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SmoothLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 指定速度滑动
     */
    public void smoothScrollToPositionWithSpeed(RecyclerView recyclerView, int position, final float speedThreshold, final ScrollListener listener) {
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction toward the target comes from this manager's own orientation and
                // reverse-layout setting.
                return SmoothLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // speedThreshold is milliseconds per dp; dividing by density converts it to
                // milliseconds per pixel, so 2 at density 3 gives about 0.67 ms per pixel.
                return speedThreshold / displayMetrics.density;
            }

            @Override
            protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                // Seek steps happen while the target view is not yet laid out; dx and dy are the
                // distances scrolled in that step.
                super.onSeekTargetStep(dx, dy, state, action);
                if (listener != null) {
                    listener.onScrolled(dx, dy);
                }
            }

            @Override
            protected void onStart() {
                // LinearSmoothScroller's own onStart does nothing, so only the listener is
                // notified.
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            protected void onStop() {
                // super.onStop resets the scroller's interim targets before the listener hears
                // that the scroll ended.
                super.onStop();
                if (listener != null) {
                    listener.onStop();
                }
            }

            @Override
            protected int getVerticalSnapPreference() {
                // -1 is SNAP_TO_START: when the scroll ends, the target view's top lines up with
                // the list's top.
                return -1;
            }
        };
        // Starting through this manager runs the scroller on the RecyclerView this manager is
        // attached to; the recyclerView argument only supplies the context.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public interface ScrollListener {
        void onScrolled(int dx, int dy);

        void onStart();

        void onStop();
    }
}
