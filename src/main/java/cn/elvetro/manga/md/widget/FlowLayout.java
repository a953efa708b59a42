package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child does not fit, using
 * each child's margins. The first child of a line can drop its left margin, and the first line
 * its top margins.
 */
public class FlowLayout extends ViewGroup {
    private boolean firstNoLeftPadding = false;
    private boolean firstLineNoTopPadding = false;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsFirstNoLeftPadding(boolean firstNoLeftPadding) {
        this.firstNoLeftPadding = firstNoLeftPadding;
        requestLayout();
    }

    public void setIsFirstLineNoTopPadding(boolean firstLineNoTopPadding) {
        this.firstLineNoTopPadding = firstLineNoTopPadding;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = lineWidth == 0 && firstNoLeftPadding ? 0 : lp.leftMargin;
            int childWidth = left + child.getMeasuredWidth() + lp.rightMargin;
            if (lineWidth > 0 && !unbounded && lineWidth + childWidth > maxWidth) {
                height += lineHeight;
                width = Math.max(width, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
                firstLine = false;
                left = firstNoLeftPadding ? 0 : lp.leftMargin;
                childWidth = left + child.getMeasuredWidth() + lp.rightMargin;
            }
            int top = firstLine && firstLineNoTopPadding ? 0 : lp.topMargin;
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, top + child.getMeasuredHeight() + lp.bottomMargin);
        }
        height += lineHeight;
        width = Math.max(width, lineWidth);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean firstLine = true;
        boolean lineStart = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = lineStart && firstNoLeftPadding ? 0 : lp.leftMargin;
            if (!lineStart && x + left + child.getMeasuredWidth() + lp.rightMargin > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
                firstLine = false;
                lineStart = true;
                left = firstNoLeftPadding ? 0 : lp.leftMargin;
            }
            int top = firstLine && firstLineNoTopPadding ? 0 : lp.topMargin;
            child.layout(x + left, y + top, x + left + child.getMeasuredWidth(), y + top + child.getMeasuredHeight());
            x += left + child.getMeasuredWidth() + lp.rightMargin;
            lineHeight = Math.max(lineHeight, top + child.getMeasuredHeight() + lp.bottomMargin);
            lineStart = false;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
