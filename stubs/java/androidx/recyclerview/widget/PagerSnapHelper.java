/*
 * Stand-in for androidx.recyclerview.widget.PagerSnapHelper (androidx.recyclerview). When the
 * attached RecyclerView comes to rest, the item nearest its centre is scrolled to the centre.
 */
package androidx.recyclerview.widget;

import android.view.View;

public class PagerSnapHelper {
    private RecyclerView mRecyclerView;
    private boolean mScrolled;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                mScrolled = false;
                snapToTargetExistingView();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                mScrolled = true;
            }
        }
    };

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
        }
    }

    private static int center(RecyclerView.LayoutManager layoutManager, View view, boolean vertical) {
        return vertical ? (layoutManager.getDecoratedTop(view) + layoutManager.getDecoratedBottom(view)) / 2
                : (layoutManager.getDecoratedLeft(view) + layoutManager.getDecoratedRight(view)) / 2;
    }

    private static int boxCenter(RecyclerView.LayoutManager layoutManager, boolean vertical) {
        return vertical ? layoutManager.getPaddingTop() + (layoutManager.getHeight() - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom()) / 2
                : layoutManager.getPaddingLeft() + (layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight()) / 2;
    }

    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        boolean vertical = layoutManager.canScrollVertically();
        int box = boxCenter(layoutManager, vertical);
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(center(layoutManager, child, vertical) - box);
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }

    void snapToTargetExistingView() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        boolean vertical = layoutManager.canScrollVertically();
        int distance = center(layoutManager, snapView, vertical) - boxCenter(layoutManager, vertical);
        if (distance != 0) {
            mRecyclerView.smoothScrollBy(vertical ? 0 : distance, vertical ? distance : 0);
        }
    }
}
