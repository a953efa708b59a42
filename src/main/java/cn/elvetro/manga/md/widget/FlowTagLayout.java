/*
 * Lays out adapter-supplied tag views in rows that wrap, and tracks which positions are selected,
 * either one at a time or many up to an optional cap. setAdapter registers a data observer, sets
 * every position to unselected, then calls rebuildTags. rebuildTags recreates every child from the
 * adapter, reapplies the stored selection and recounts selectCount. Data changes,
 * setSelectCountMax, setSelectItem and setUnSelectItem all go through rebuildTags, so
 * setSelectItem and setUnSelectItem need setAdapter to have run first. onMeasure and onLayout use
 * the same wrap rule, so the measured height matches where the children are placed.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.elvetro.manga.ui.R;

/**
 * 支持单选或者多选且带最大数量的TagLayout
 */
public class FlowTagLayout extends ViewGroup {

    /**
     * Spacing is inserted only between neighbours: never before the first tag of a row, and never
     * above the first row.
     */
    private int horizontalSpacing;//组件横向间距
    private int verticalSpacing;//组件竖向间距
    private BaseAdapter adapter;
    /**
     * When false, rebuildTags attaches no click listeners, so selection changes only through
     * setSelectItem and setUnSelectItem.
     */
    private boolean clickable;
    /**
     * Maps an adapter position to its selected flag. It outlives rebuildTags, so selection
     * survives data changes by position, and it is replaced only when a non-null adapter is set.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Any value other than 0 or 1 makes a tag click do nothing.
     */
    private int selectMode;//0为单选，1为多选
    /**
     * Checked only in multi-select mode, both on click and in setSelectItem.
     */
    private int selectCountMax;//-1为不限制
    /**
     * Recounted from selectedItems on every rebuild. Only multi-select clicks adjust it in
     * between, so in single mode it holds the count from the last rebuild.
     */
    private int selectCount = 0;
    private TagAdapterObserver adapterObserver;
    OnTagSelectListener onTagSelectListener;

    /**
     * When an attribute is absent, the defaults are multi-select, zero spacing, no click handling
     * and no cap.
     */
    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowTagLayout);
        selectMode = a.getInt(4, 1);
        horizontalSpacing = a.getDimensionPixelSize(2, 0);
        verticalSpacing = a.getDimensionPixelSize(1, 0);
        clickable = a.getBoolean(0, false);
        selectCountMax = a.getInt(3, -1);
        a.recycle();
    }

    /**
     * 重新构建Tags
     */
    private void rebuildTags() {
        // The count is reset because the loop below adds one for each selected position; without
        // the reset the total would grow on every rebuild.
        this.removeAllViews();
        this.selectCount = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView is passed, so every rebuild gets fresh views from the adapter.
            View child = adapter.getView(i, null, this);
            final int position = i;
            final boolean isChecked = selectedItems.get(i, false);
            child.setSelected(isChecked);
            addView(child, generateDefaultLayoutParams());
            if (selectedItems.get(i)) {
                selectCount++;
            }
            // The listener captures its own position and child, so each tag toggles only its own
            // entry.
            if (clickable) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In single mode, clicking the selected tag deselects it and leaves
                        // nothing selected.
                        if (selectMode == 0) {
                            if (selectedItems.get(position)) {
                                selectedItems.put(position, false);
                                child.setSelected(false);
                                if (onTagSelectListener != null) {
                                    onTagSelectListener.onTagSelected(position, false);
                                }
                            } else {
                                // Clearing by child index works because rebuildTags adds exactly
                                // one child per adapter position, in order.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    selectedItems.put(i, false);
                                    getChildAt(i).setSelected(false);
                                }
                                selectedItems.put(position, true);
                                child.setSelected(true);
                                if (onTagSelectListener != null) {
                                    onTagSelectListener.onTagSelected(position, true);
                                }
                            }
                        } else if (selectMode == 1) {
                            if (selectedItems.get(position)) {
                                selectedItems.put(position, false);
                                child.setSelected(false);
                                selectCount--;
                                if (onTagSelectListener != null) {
                                    onTagSelectListener.onTagSelected(position, false);
                                }
                            } else {
                                // For example, with a cap of 3 and 3 already selected, a fourth
                                // click only fires onSelectLimitReached and changes nothing.
                                if (selectCountMax != -1 && selectCount >= selectCountMax) {
                                    if (onTagSelectListener != null && selectCountMax != -1) {
                                        onTagSelectListener.onSelectLimitReached();
                                    }
                                    return;
                                }
                                selectedItems.put(position, true);
                                child.setSelected(true);
                                selectCount++;
                                if (onTagSelectListener != null) {
                                    onTagSelectListener.onTagSelected(position, true);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // WRAP_CONTENT in both directions lets each tag be measured at its natural size.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * Places children left to right, wrapping when the next one would not fit the padded width.
     * Example with a content width of 300, spacing 10, three 100-wide tags that are 40 high: the
     * lefts are 0 and 110, then the third wraps (210+100+10 > 300) and goes to left 0, top 50.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        final int count = getChildCount();
        int xPos = 0;
        int yPos = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                //判断是否要换行
                if (xPos + childWidth + horizontalSpacing > width - getPaddingLeft() - getPaddingRight()) {
                    xPos = 0;
                    // The row advance uses the height of the child that wraps, not the tallest
                    // child of the row above.
                    yPos += yPos == 0 ? childHeight : verticalSpacing + childHeight;
                }
                int left = xPos == 0 ? xPos : horizontalSpacing + xPos;
                int top = yPos == 0 ? yPos : verticalSpacing + yPos;
                child.layout(getPaddingLeft() + left, getPaddingTop() + top,
                        getPaddingLeft() + left + childWidth, getPaddingTop() + top + childHeight);
                xPos += xPos == 0 ? childWidth : horizontalSpacing + childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the same wrap test as onLayout. For two one-tag rows 40 high with vertical spacing
        // 10, height becomes 50 on the wrap plus 40 for the last line, so 90, which matches the
        // rows onLayout places at 0 and 50.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int count = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A GONE last child still closes the open line, so that line's width and height are
            // counted.
            if (child.getVisibility() == GONE) {
                if (i == count - 1) {
                    //最后一个元素也需要统计处理
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // On a wrap, the new child's height plus the spacing is added at once, and the final
            // line's height is added after the last child.
            if (lineWidth + childWidth + horizontalSpacing > specWidth - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                height += childHeight + verticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += lineWidth != 0 ? childWidth + horizontalSpacing : childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            //最后一个元素也需要统计处理
            if (i == count - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }
        // With EXACTLY the spec size is used. Otherwise the content size plus padding is used as
        // is, without being limited to the spec.
        width = widthMode == MeasureSpec.EXACTLY ? specWidth
                : width + getPaddingLeft() + getPaddingRight();
        if (heightMode != MeasureSpec.EXACTLY) {
            height += getPaddingTop() + getPaddingBottom();
        } else {
            height = specHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Unregisters the observer from the previous adapter first, so that adapter's changes stop
     * rebuilding this layout. A null adapter only clears the views and keeps the old selection
     * map.
     */
    public void setAdapter(BaseAdapter adapter) {
        BaseAdapter oldAdapter = this.adapter;
        if (oldAdapter != null && adapterObserver != null) {
            oldAdapter.unregisterDataSetObserver(adapterObserver);
        }

        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            this.adapterObserver = new TagAdapterObserver();
            this.adapter.registerDataSetObserver(adapterObserver);
            // Each position is set explicitly to false, so all selection state starts cleared for
            // a new adapter.
            selectedItems = new SparseBooleanArray(adapter.getCount());
            for (int i = 0; i < this.adapter.getCount(); i++) {
                selectedItems.put(i, false);
            }
            rebuildTags();
        }
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    /**
     * Selections already above a lower new cap are kept; the rebuild only recounts them.
     */
    public void setSelectCountMax(int selectCountMax) {
        this.selectCountMax = selectCountMax;
        if (adapter != null) {
            this.rebuildTags();
        }
    }

    /**
     * Single mode uses only the first index, so it expects at least one; an index at or past the
     * count is ignored. Multi mode rejects the whole call if it would pass the cap: with a cap of
     * 3, 2 selected and two indexes, 4 > 3, so only onSelectLimitReached fires. The views are
     * rebuilt in every case.
     */
    public void setSelectItem(int... indexes) {
        if (selectMode == 0) {
            if (indexes[0] >= adapter.getCount()) {
                return;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                if (i == indexes[0]) {
                    selectedItems.put(i, true);
                } else {
                    selectedItems.put(i, false);
                }
            }
        } else if (selectMode == 1) {
            //判断是否达到最大选择数量
            if (selectCountMax != -1 && indexes.length + selectCount > selectCountMax) {
                if (onTagSelectListener != null && selectCountMax != -1) {
                    onTagSelectListener.onSelectLimitReached();
                }
            } else {
                for (int i = 0; i < indexes.length; i++) {
                    if (i >= adapter.getCount()) {
                        return;
                    }
                    if (i >= selectedItems.size() || !selectedItems.get(indexes[i])) {
                        selectedItems.put(indexes[i], true);
                    }
                }
            }
        }
        rebuildTags();
    }

    /**
     * Indexes outside the adapter range are ignored; the rebuild then recounts selectCount.
     */
    public void setUnSelectItem(int indexes) {
        if (indexes < 0 || indexes >= adapter.getCount()) {
            return;
        }
        selectedItems.put(indexes, false);
        rebuildTags();
    }

    /**
     * onChanged rebuilds all tags and keeps selection by position; onInvalidated does nothing more
     * than the base class.
     */
    private class TagAdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            rebuildTags();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    /**
     * onTagSelected fires after the stored state and the view have changed. onSelectLimitReached
     * fires when a multi-select request is refused because of the cap.
     */
    public interface OnTagSelectListener {
        void onTagSelected(int position, boolean isSelect);

        void onSelectLimitReached();
    }
}
