/*
 * Shows adapter-supplied tags in wrapping rows, followed by one extra trailing view, and limits
 * the visible area to about two lines. setAdapter registers a data observer and starts an
 * all-false selection map. populateTags rebuilds every child from the adapter and then appends the
 * trailing view; it runs again on adapter changes and after each selection setter. onMeasure adds
 * up the wrapped line heights, clips the result to about two lines and notifies
 * ExceedMaxLineListener. onLayout places tags on at most two lines and puts the trailing view
 * where the second line runs out of room. Clicks update the selection map in single or multiple
 * mode, with an optional limit reported through OnTagSelectListener.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.elvetro.manga.ui.R;

public class MaxLineFlowTagLayout extends ViewGroup {
    private TagAdapter tagAdapter;
    /**
     * Maps each adapter position to its selected flag. It is created in setAdapter, so every
     * selection setter and populateTags require an adapter to have been set first.
     */
    private SparseBooleanArray selectedItems;

    /**
     * 0 makes a tap clear all other tags, 1 lets several tags be selected up to maxSelectCount,
     * and any other value attaches click listeners that do nothing.
     */
    private int selectMode;
    private int horizontalSpacing;
    private int verticalSpacing;
    private boolean tagsSelectable;
    /**
     * -1 means no selection limit.
     */
    private int maxSelectCount;
    /**
     * Recounted from selectedItems on every rebuild and adjusted by taps in multiple mode.
     */
    private int selectCount = 0;

    OnTagSelectListener tagSelectListener;
    private View.OnClickListener lastViewClickListener;
    private ExceedMaxLineListener exceedMaxLineListener;

    private AdapterDataObserver adapterObserver;

    /**
     * Stays false while children are being rebuilt, because onLayout treats the last child as the
     * trailing view and that view is only added at the end of populateTags.
     */
    private boolean laidOut = false;

    public MaxLineFlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices are positions in the styleable array. When attributes are missing, the defaults
        // are multiple mode, zero spacing, non-selectable tags and no limit.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxLineFlowTagLayout);
        selectMode = ta.getInt(4, 1);
        horizontalSpacing = ta.getDimensionPixelSize(2, 0);
        verticalSpacing = ta.getDimensionPixelSize(1, 0);
        tagsSelectable = ta.getBoolean(0, false);
        maxSelectCount = ta.getInt(3, -1);
        ta.recycle();

    }

    private void populateTags() {
        laidOut = false;
        removeAllViews();
        selectCount = 0;
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            // Passing a null convertView makes the adapter create a fresh view for every tag on
            // every rebuild.
            View tagView = tagAdapter.getView(i, null, this);
            // Restoring state from selectedItems is what lets selections survive each rebuild.
            tagView.setSelected(selectedItems.get(i, false));
            addView(tagView, MaxLineFlowTagLayout.this.generateDefaultLayoutParams());
            if (selectedItems.get(i)) selectCount++;
            if (tagsSelectable) {
                int position = i;
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode == 0) {
                            if (selectedItems.get(position)) {
                                selectedItems.put(position, false);
                                tagView.setSelected(false);
                                if (tagSelectListener != null) tagSelectListener.onTagSelected(position, false);
                            } else {
                                // Child index j matches adapter position j because tags are added
                                // in adapter order and the trailing view comes after all of them.
                                for (int j = 0; j < tagAdapter.getCount(); j++) {
                                    selectedItems.put(j, false);
                                    getChildAt(j).setSelected(false);
                                }
                                selectedItems.put(position, true);
                                tagView.setSelected(true);
                                if (tagSelectListener != null) tagSelectListener.onTagSelected(position, true);
                            }
                        } else if (selectMode == 1) {
                            if (selectedItems.get(position)) {
                                selectedItems.put(position, false);
                                tagView.setSelected(false);
                                selectCount--;
                                if (tagSelectListener != null) tagSelectListener.onTagSelected(position, false);
                            } else {
                                // For example, with maxSelectCount 3 and three tags already
                                // selected, tapping an unselected tag only reports
                                // onSelectLimitExceeded and changes nothing.
                                if (maxSelectCount != -1&&selectCount >= maxSelectCount) {
                                    if (tagSelectListener != null&&maxSelectCount!=-1) tagSelectListener.onSelectLimitExceeded();
                                } else {
                                    selectedItems.put(position, true);
                                    tagView.setSelected(true);
                                    selectCount++;
                                    if (tagSelectListener != null) tagSelectListener.onTagSelected(position, true);
                                }
                            }
                        }
                    }
                });
            }
        }

        // The adapter is cast to DetailHeaderView.FlowTagAdapter, so any other TagAdapter subclass
        // fails here with a ClassCastException.
        View lastView = LayoutInflater.from(((DetailHeaderView.FlowTagAdapter) tagAdapter).headerView.getContext()).inflate(2131493218,null);
        // Adding this view last keeps it as the final child, which both onLayout and onMeasure's
        // last-child step depend on.
        addView(lastView, MaxLineFlowTagLayout.this.generateDefaultLayoutParams());
        lastView.setOnClickListener(lastViewClickListener);
        laidOut = true;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public TagAdapter getAdapter() {
        return tagAdapter;
    }

    public int getSelectCount() {
        return selectCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skips layout in the middle of a rebuild, before the trailing view exists.
        if (!laidOut) return;

        int childCount = getChildCount();
        View lastView = getChildAt(childCount - 1);
        int lastWidth = lastView.getMeasuredWidth();
        int lastHeight = lastView.getMeasuredHeight();

        int myWidth = getWidth();
        int childLeft = 0;
        int childTop = 0;
        int lineCount = 1;
        childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Worked example with 300px inside padding, 10px spacing and 100px tags: the first tag
            // goes at 0, the second at 110 (210 ≤ 300), and the third gives 320 > 300, so it opens
            // line two with childTop set to its own height.
            if (lineCount < 2) {
                int nextLineLeft = childLeft + childWidth + horizontalSpacing;
                if (nextLineLeft > myWidth - this.getPaddingLeft() - this.getPaddingRight()) {
                    lineCount++;
                    childLeft = 0;
                    if (childTop == 0) childTop += childHeight;
                    else childTop = childTop + verticalSpacing + childHeight;
                }
            } else {
                // on the second line, stop once the last view would no longer fit and place it there
                int nextLineLeft = childLeft + childWidth + horizontalSpacing;
                // On line two, room is kept for the trailing view plus one spacing. As soon as the
                // next tag would use that room, the trailing view goes at the cursor and the loop
                // stops, so later tags get no position in this pass.
                if (nextLineLeft > myWidth - this.getPaddingLeft() - this.getPaddingRight() - lastWidth - horizontalSpacing) {
                    if (childLeft != 0) childLeft += horizontalSpacing;
                    if (childTop != 0) childTop += verticalSpacing;
                    lastView.layout(getPaddingLeft() + childLeft, getPaddingTop() + childTop,
                            getPaddingLeft() + childLeft + lastWidth, getPaddingTop() + childTop + lastHeight);
                    break;
                }
            }

            // Spacing is added before every child except the first one on a line.
            childLeft = childLeft == 0 ? childLeft : childLeft + horizontalSpacing;
            // childTop holds the line-two offset without spacing, so the gap between rows is added
            // here.
            int top = childTop == 0 ? childTop : childTop + verticalSpacing;
            child.layout(getPaddingLeft() + childLeft, getPaddingTop() + top,
                    getPaddingLeft() + childLeft + childWidth, getPaddingTop() + top + childHeight);
            childLeft += childWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set here is a placeholder that setMeasuredDimension replaces at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int childCount = getChildCount();
        int maxWidth = 0;
        int lineWidth = 0;
        int childTop = 0;
        int singleHeight = 0;
        int totalHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // If the last child is GONE, the current line is still closed into the width and
                // height totals.
                if (i == childCount - 1) {
                    maxWidth = Math.max(lineWidth, maxWidth);
                    totalHeight += childTop;
                }
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A wrap folds the finished line into maxWidth and adds spacing plus the new child's
            // height, and childTop becomes the height of the new line. With 40px children and 10px
            // spacing over two lines, the wrap adds 50 and the final step adds 40, giving 90.
            if (lineWidth + childWidth + horizontalSpacing > sizeWidth - this.getPaddingLeft() - this.getPaddingRight()) {
                maxWidth = Math.max(maxWidth, lineWidth);
                childTop = childHeight;
                totalHeight += verticalSpacing;
                totalHeight += childHeight;
                lineWidth = childWidth;
            } else {
                childTop = Math.max(childTop, childHeight);
                lineWidth += lineWidth == 0 ? childWidth : horizontalSpacing + childWidth;
            }

            // singleHeight is the first child's height plus one vertical spacing. Together with
            // the last line's height it forms the two-line cap, for example 50 + 40 = 90.
            if (i == 0) {
                singleHeight += verticalSpacing;
                singleHeight += childHeight;
            }
            if (i == childCount - 1) {
                maxWidth = Math.max(lineWidth, maxWidth);
                totalHeight += childTop;
            }
        }

        // With wrap_content, the size is the widest line or the total height plus padding.
        if (modeWidth != MeasureSpec.EXACTLY) {
            sizeWidth = maxWidth + this.getPaddingLeft() + this.getPaddingRight();
        }

        if (modeHeight != MeasureSpec.EXACTLY) {
            sizeHeight = totalHeight + this.getPaddingTop() + this.getPaddingBottom();
        }

        // If the height goes over the cap, the listener fires during measurement and the height is
        // clipped to the cap.
        if (sizeHeight > singleHeight*1+childTop) {
            if(exceedMaxLineListener!=null) exceedMaxLineListener.onExceedMaxLine();
            sizeHeight =  singleHeight*1+childTop;
        }

        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public void setAdapter(TagAdapter adapter) {
        // The observer is detached from the old adapter so its changes no longer trigger rebuilds
        // here.
        if (tagAdapter != null && adapterObserver != null)
            tagAdapter.unregisterDataSetObserver(adapterObserver);
        laidOut = false;
        removeAllViews();
        this.tagAdapter = adapter;

        if (tagAdapter != null) {
            adapterObserver = new AdapterDataObserver();
            tagAdapter.registerDataSetObserver(adapterObserver);
            // Every position starts unselected. Passing a null adapter only empties the layout.
            selectedItems = new SparseBooleanArray(tagAdapter.getCount());
            for (int i = 0; i < tagAdapter.getCount(); i++) {
                selectedItems.put(i, false);
            }
            populateTags();
        }
    }

    public void setExceedMaxLineListener(ExceedMaxLineListener exceedMaxLineListener) {
        this.exceedMaxLineListener = exceedMaxLineListener;
    }

    public void setOnLastViewCLickListener(OnClickListener onClickListener){
        lastViewClickListener = onClickListener;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.tagSelectListener = listener;
    }

    /**
     * The rebuild also recounts selectCount. The new limit applies to later taps and does not drop
     * existing selections.
     */
    public void setSelectCountMax(int count) {
        this.maxSelectCount = count;
        populateTags();
    }

    /**
     * In single mode, only position[0] is used, and it is ignored if it is not below the adapter
     * count. In multiple mode the whole batch is rejected when it would pass the limit: with limit
     * 3, two selected tags and two positions passed, nothing is selected and the listener is told.
     * Views are rebuilt either way.
     */
    public void setSelectItem(int... position) {
        if (selectMode == 0) {
            if (position[0] >= tagAdapter.getCount()) return;
            for (int i = 0; i < tagAdapter.getCount(); i++) {
                if (i == position[0]) selectedItems.put(i, true);
                else selectedItems.put(i, false);
            }
        } else if (selectMode == 1) {
            if(maxSelectCount!=-1&&selectCount + position.length > maxSelectCount){
                if(tagSelectListener != null&&maxSelectCount!=-1) tagSelectListener.onSelectLimitExceeded();
            } else {
                for (int i = 0; i < position.length; i++) {
                    if (i >= tagAdapter.getCount()) return;
                    if (i < selectedItems.size() && selectedItems.get(position[i])) continue;
                    selectedItems.put(position[i], true);
                }
            }
        }
        populateTags();
    }

    public void setUnSelectItem(int position) {
        // Out-of-range positions are ignored and cause no rebuild.
        if (position >= 0 && position < tagAdapter.getCount()) {
            selectedItems.put(position, false);
            populateTags();
        }
    }

    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // Any adapter change rebuilds all children, keeping the selection flags by position.
            populateTags();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    public interface OnTagSelectListener {
        void onTagSelected(int position, boolean selected);
        void onSelectLimitExceeded();
    }

    public static abstract class TagAdapter extends BaseAdapter {
    }

    public interface ExceedMaxLineListener{
       void onExceedMaxLine();
    }
}
