/*
 * Stand-in for androidx.recyclerview.widget.GridLayoutManager (androidx.recyclerview). A
 * LinearLayoutManager whose rows hold spanCount spans; each item takes the spans its
 * SpanSizeLookup gives it, and a row ends when the next item no longer fits.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayoutManager extends LinearLayoutManager {
    int mSpanCount;
    SpanSizeLookup mSpanSizeLookup = new DefaultSpanSizeLookup();

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        mSpanCount = spanCount;
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mSpanCount = spanCount;
    }

    public GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSpanCount = 1;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    private int spanSize(int position) {
        return Math.max(1, Math.min(mSpanSizeLookup.getSpanSize(position), mSpanCount));
    }

    @Override
    int rowEnd(int rowStart, int itemCount) {
        int used = 0;
        int p = rowStart;
        while (p < itemCount) {
            int size = spanSize(p);
            if (used + size > mSpanCount) {
                break;
            }
            used += size;
            p++;
        }
        return Math.max(p, rowStart + 1);
    }

    @Override
    int rowStart(int position) {
        int itemCount = getItemCount();
        int start = 0;
        while (true) {
            int end = rowEnd(start, itemCount);
            if (position < end || end >= itemCount) {
                return start;
            }
            start = end;
        }
    }

    @Override
    int[] crossSlot(int rowStart, int position, int crossSize) {
        int spanIndex = 0;
        for (int p = rowStart; p < position; p++) {
            spanIndex += spanSize(p);
        }
        int left = crossSize * spanIndex / mSpanCount;
        int right = crossSize * (spanIndex + spanSize(position)) / mSpanCount;
        return new int[] {left, right - left};
    }

    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }

    public static final class DefaultSpanSizeLookup extends SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    }
}
