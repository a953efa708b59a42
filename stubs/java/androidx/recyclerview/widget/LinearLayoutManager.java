/*
 * Stand-in for androidx.recyclerview.widget.LinearLayoutManager (androidx.recyclerview). Stacks the
 * items in a vertical or horizontal line, from a first shown row at an offset, and creates only the
 * rows that show; GridLayoutManager makes each row hold several spans.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    int mOrientation;
    boolean mReverseLayout;
    // first row shown, and where its start sits relative to the start padding edge (0 or less)
    int mAnchorPosition = 0;
    int mAnchorOffset = 0;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, VERTICAL, false);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    /** first position of the row after the one that starts at rowStart */
    int rowEnd(int rowStart, int itemCount) {
        return rowStart + 1;
    }

    /** first position of the row holding position */
    int rowStart(int position) {
        return position;
    }

    /** cross-axis offset and size, in the available cross size, of the item at position in its row */
    int[] crossSlot(int rowStart, int position, int crossSize) {
        return new int[] {0, crossSize};
    }

    private static class Row {
        int start, end, size;
        final List<View> views = new ArrayList<>();
        final List<int[]> slots = new ArrayList<>();
    }

    private Row makeRow(RecyclerView.Recycler recycler, int start, int itemCount, int crossSize, int mainSize) {
        Row row = new Row();
        row.start = start;
        row.end = Math.min(rowEnd(start, itemCount), itemCount);
        boolean vertical = mOrientation == VERTICAL;
        for (int p = start; p < row.end; p++) {
            View view = recycler.getViewForPosition(p);
            int[] slot = crossSlot(start, p, crossSize);
            measureChild(view, slot[1], vertical, mainSize);
            row.views.add(view);
            row.slots.add(slot);
            row.size = Math.max(row.size, decoratedSize(view, vertical));
        }
        return row;
    }

    /**
     * Fills the viewport from the anchor and moves the anchor so that no gap shows at either end.
     * Rows that fall wholly out of view on the way are handed back to the recycler at once.
     * Returns how far the content moved against a requested scroll (the part not consumed).
     */
    private int fill(RecyclerView.Recycler recycler, RecyclerView.State state, int extent, int crossSize,
                     int mainSize, List<Row> rows) {
        int itemCount = state.getItemCount();
        int correction = 0;
        if (itemCount == 0) {
            mAnchorPosition = 0;
            mAnchorOffset = 0;
            return 0;
        }
        mAnchorPosition = rowStart(Math.min(Math.max(mAnchorPosition, 0), itemCount - 1));
        for (int pass = 0; pass < 2; pass++) {
            // rows before the anchor, while the anchor starts below the top edge
            while (mAnchorOffset > 0 && mAnchorPosition > 0) {
                Row row = makeRow(recycler, rowStart(mAnchorPosition - 1), itemCount, crossSize, mainSize);
                rows.add(0, row);
                mAnchorPosition = row.start;
                mAnchorOffset -= row.size;
                int rowStart = mAnchorOffset;
                for (int i = 0; i < rows.size(); i++) {
                    if (rowStart >= extent && i > 0) {
                        while (rows.size() > i) {
                            recycle(recycler, rows.remove(rows.size() - 1));
                        }
                        break;
                    }
                    rowStart += rows.get(i).size;
                }
            }
            if (mAnchorOffset > 0) {
                correction -= mAnchorOffset;
                mAnchorOffset = 0;
            }
            int next = rows.isEmpty() ? mAnchorPosition : rows.get(rows.size() - 1).end;
            int end = mAnchorOffset;
            for (Row row : rows) {
                end += row.size;
            }
            while (next < itemCount && end < extent) {
                Row row = makeRow(recycler, next, itemCount, crossSize, mainSize);
                next = row.end;
                if (end + row.size <= 0 && next < itemCount) {
                    // wholly above the top edge: the anchor moves past it
                    recycle(recycler, row);
                    mAnchorPosition = next;
                    mAnchorOffset = end + row.size;
                    end = mAnchorOffset;
                    continue;
                }
                rows.add(row);
                end += row.size;
            }
            if (next >= itemCount && end < extent && (mAnchorOffset < 0 || mAnchorPosition > 0)) {
                // the last row ends above the bottom edge: move everything down, and fill above
                int gap = extent - end;
                correction += gap;
                mAnchorOffset += gap;
                continue;
            }
            break;
        }
        // rows wholly above the top edge are dropped, the anchor moving to the first one shown
        while (rows.size() > 1 && mAnchorOffset + rows.get(0).size <= 0) {
            mAnchorOffset += rows.get(0).size;
            recycle(recycler, rows.remove(0));
            mAnchorPosition = rows.get(0).start;
        }
        return correction;
    }

    private static void recycle(RecyclerView.Recycler recycler, Row row) {
        for (View view : row.views) {
            recycler.recycleView(view);
        }
    }

    private int crossSize() {
        return mOrientation == VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int extent() {
        return mOrientation == VERTICAL
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void layoutRows(RecyclerView.Recycler recycler, List<Row> rows) {
        List<View> shown = new ArrayList<>();
        int main = mAnchorOffset;
        boolean vertical = mOrientation == VERTICAL;
        for (Row row : rows) {
            for (int i = 0; i < row.views.size(); i++) {
                View view = row.views.get(i);
                int cross = row.slots.get(i)[0];
                if (vertical) {
                    layoutDecorated(view, getPaddingLeft() + cross, getPaddingTop() + main);
                } else {
                    layoutDecorated(view, getPaddingLeft() + main, getPaddingTop() + cross);
                }
                shown.add(view);
            }
            main += row.size;
        }
        recycler.endPass(mRecyclerView, shown);
    }

    private int mainSize() {
        // items that match the parent along the scroll axis take the viewport's size
        return extent();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        recycler.beginPass(mRecyclerView);
        List<Row> rows = new ArrayList<>();
        if (getWidth() > 0 && getHeight() > 0) {
            fill(recycler, state, extent(), crossSize(), mainSize(), rows);
        }
        layoutRows(recycler, rows);
    }

    @Override
    int[] measureContent(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        boolean vertical = mOrientation == VERTICAL;
        int padMain = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int padCross = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainLimit = View.MeasureSpec.getMode(mainSpec) == View.MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE / 2 : View.MeasureSpec.getSize(mainSpec) - padMain;
        int crossSize = View.MeasureSpec.getSize(crossSpec) - padCross;
        int itemCount = state.getItemCount();
        int main = 0, cross = 0;
        recycler.beginPass(mRecyclerView);
        int exactMain = View.MeasureSpec.getMode(mainSpec) == View.MeasureSpec.EXACTLY ? mainLimit : 0;
        for (int p = itemCount > 0 ? rowStart(Math.min(mAnchorPosition, itemCount - 1)) : 0; p < itemCount && main < mainLimit; ) {
            Row row = makeRow(recycler, p, itemCount, crossSize, exactMain);
            main += row.size;
            for (View view : row.views) {
                cross = Math.max(cross, decoratedSize(view, !vertical));
            }
            p = row.end;
        }
        if (View.MeasureSpec.getMode(crossSpec) == View.MeasureSpec.EXACTLY) {
            cross = crossSize;
        }
        return vertical ? new int[] {cross + padCross, main + padMain} : new int[] {main + padMain, cross + padCross};
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        state.mItemCount = getItemCount();
        recycler.beginPass(mRecyclerView);
        mAnchorOffset -= delta;
        List<Row> rows = new ArrayList<>();
        int correction = fill(recycler, state, extent(), crossSize(), mainSize(), rows);
        layoutRows(recycler, rows);
        return delta - correction;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == VERTICAL ? scrollBy(dy, recycler, state) : 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? scrollBy(dx, recycler, state) : 0;
    }

    @Override
    boolean canScrollFurther(int direction) {
        int count = getChildCount();
        if (count == 0) {
            return false;
        }
        if (direction < 0) {
            return mAnchorPosition > 0 || mAnchorOffset < 0;
        }
        View last = getChildAt(count - 1);
        boolean vertical = mOrientation == VERTICAL;
        int end = vertical ? getDecoratedBottom(last) + ((RecyclerView.LayoutParams) last.getLayoutParams()).bottomMargin
                : getDecoratedRight(last) + ((RecyclerView.LayoutParams) last.getLayoutParams()).rightMargin;
        int limit = vertical ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
        return getPosition(last) < getItemCount() - 1 || end > limit;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        mAnchorPosition = position;
        mAnchorOffset = offset;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        int direction = targetPosition < getPosition(getChildAt(0)) ? -1 : 1;
        return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    void onItemsChanged(RecyclerView recyclerView) {
        int count = getItemCount();
        if (mAnchorPosition >= count) {
            mAnchorPosition = Math.max(count - 1, 0);
            mAnchorOffset = 0;
        }
    }

    private boolean isVisible(View child, boolean completely) {
        boolean vertical = mOrientation == VERTICAL;
        int start = vertical ? getPaddingTop() : getPaddingLeft();
        int end = vertical ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
        int childStart = vertical ? child.getTop() : child.getLeft();
        int childEnd = vertical ? child.getBottom() : child.getRight();
        return completely ? childStart >= start && childEnd <= end : childStart < end && childEnd > start;
    }

    private int findVisible(boolean first, boolean completely) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(first ? i : count - 1 - i);
            if (isVisible(child, completely)) {
                return getPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }
}
