/*
 * Stand-in for androidx.recyclerview.widget.StaggeredGridLayoutManager (androidx.recyclerview).
 * Vertical only: each item goes to the shortest span, a full-span item below all spans; the list
 * scrolls by a pixel offset, and only the items that reach into view stay as children.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;
    public static final int GAP_HANDLING_NONE = 0;
    public static final int GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS = 2;

    private final int mSpanCount;
    private int mGapStrategy = GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS;
    private int mScrollOffset;
    private int mContentHeight = -1;
    // decorated heights of items already measured, dropped when the data changes
    private final SparseIntArray mHeights = new SparseIntArray();
    private final SparseBooleanArray mFullSpans = new SparseBooleanArray();

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mSpanCount = spanCount;
    }

    public void setGapStrategy(int gapStrategy) {
        mGapStrategy = gapStrategy;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    void onItemsChanged(RecyclerView recyclerView) {
        mHeights.clear();
        mFullSpans.clear();
        mContentHeight = -1;
    }

    @Override
    boolean canScrollFurther(int direction) {
        if (direction < 0) {
            return mScrollOffset > 0;
        }
        return mContentHeight < 0 || mScrollOffset + viewport() < mContentHeight;
    }

    private int viewport() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        recycler.beginPass(mRecyclerView);
        List<View> shown = new ArrayList<>();
        if (getWidth() > 0 && getHeight() > 0) {
            layout(recycler, state, shown);
        }
        recycler.endPass(mRecyclerView, shown);
    }

    private void layout(RecyclerView.Recycler recycler, RecyclerView.State state, List<View> shown) {
        int itemCount = state.getItemCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewport = viewport();
        int[] spanBottoms = new int[mSpanCount];
        List<View> placed = new ArrayList<>();
        List<int[]> boxes = new ArrayList<>();
        int p = 0;
        for (; p < itemCount; p++) {
            int top = Integer.MAX_VALUE;
            int span = 0;
            for (int s = 0; s < mSpanCount; s++) {
                if (spanBottoms[s] < top) {
                    top = spanBottoms[s];
                    span = s;
                }
            }
            if (top >= mScrollOffset + viewport) {
                break;
            }
            int height = mHeights.get(p, -1);
            View view = null;
            boolean fullSpan;
            if (height < 0 || top + height > mScrollOffset) {
                view = recycler.getViewForPosition(p);
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                fullSpan = lp.mFullSpan;
                lp.mSpanIndex = fullSpan ? 0 : span;
            } else {
                fullSpan = mFullSpans.get(p);
            }
            if (fullSpan) {
                top = 0;
                for (int s = 0; s < mSpanCount; s++) {
                    top = Math.max(top, spanBottoms[s]);
                }
                span = 0;
            }
            int left = fullSpan ? 0 : width * span / mSpanCount;
            int spanWidth = fullSpan ? width : width * (span + 1) / mSpanCount - left;
            if (view != null) {
                measureChild(view, spanWidth, true, viewport);
                height = decoratedSize(view, true);
                mHeights.put(p, height);
                mFullSpans.put(p, fullSpan);
            }
            if (fullSpan) {
                for (int s = 0; s < mSpanCount; s++) {
                    spanBottoms[s] = top + height;
                }
            } else {
                spanBottoms[span] = top + height;
            }
            if (view != null && top + height > mScrollOffset && top < mScrollOffset + viewport) {
                placed.add(view);
                boxes.add(new int[] {left, top});
            }
        }
        if (p >= itemCount) {
            int content = 0;
            for (int s = 0; s < mSpanCount; s++) {
                content = Math.max(content, spanBottoms[s]);
            }
            mContentHeight = content;
            int max = Math.max(0, content - viewport);
            if (mScrollOffset > max) {
                mScrollOffset = max;
                placed.clear();
                boxes.clear();
                layout(recycler, state, shown);
                return;
            }
        }
        for (int i = 0; i < placed.size(); i++) {
            View view = placed.get(i);
            int[] box = boxes.get(i);
            layoutDecorated(view, getPaddingLeft() + box[0], getPaddingTop() + box[1] - mScrollOffset);
            shown.add(view);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int before = mScrollOffset;
        mScrollOffset = Math.max(0, mScrollOffset + dy);
        state.mItemCount = getItemCount();
        onLayoutChildren(recycler, state);
        return mScrollOffset - before;
    }

    @Override
    public void scrollToPosition(int position) {
        mScrollOffset = 0;
        requestLayout();
    }

    public int[] findLastVisibleItemPositions(int[] into) {
        if (into == null) {
            into = new int[mSpanCount];
        }
        for (int s = 0; s < mSpanCount; s++) {
            into[s] = RecyclerView.NO_POSITION;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int position = getPosition(child);
            for (int s = 0; s < mSpanCount; s++) {
                if ((lp.mFullSpan || lp.mSpanIndex == s) && position > into[s]) {
                    into[s] = position;
                }
            }
        }
        return into;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        boolean mFullSpan;
        int mSpanIndex;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setFullSpan(boolean fullSpan) {
            mFullSpan = fullSpan;
        }

        public final int getSpanIndex() {
            return mSpanIndex;
        }
    }
}
