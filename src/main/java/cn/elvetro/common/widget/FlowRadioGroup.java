/*
 * RadioGroup that wraps its buttons into rows like flowing text. onMeasure counts the rows to find
 * the height, and onLayout places children left to right, starting a new row when the next child
 * would pass the right padding edge. horizontalSpacing separates children in a row and
 * verticalSpacing separates rows. Each row step uses the height of the child that opens the new
 * row.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import cn.elvetro.manga.ui.R;

public class FlowRadioGroup extends RadioGroup {
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowRadioGroup, 0, 0);
        // Styleable index 1 is read as vertical spacing and index 0 as horizontal spacing; both
        // default to 0 px.
        verticalSpacing = a.getDimensionPixelSize(1, 0);
        horizontalSpacing = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Width in the group's own coordinates, so the right limit is this width minus right
        // padding.
        int maxWidth = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childNumInLine = 0;
        int lineNum = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            if (childNumInLine > 0) {
                xpos += horizontalSpacing;
            }

            // The first child in a row never wraps. With a row 300 wide and spacing 10, widths
            // 120, 120, 120 sit at x 0 and 130, and the third would end at 380, so it starts a new
            // row at x 0.
            if (childNumInLine != 0 && (xpos + width) > (maxWidth - getPaddingRight())) {
                xpos = getPaddingLeft();
                lineNum++;
                childNumInLine = 0;
            }

            // The new row goes below the last one by the spacing plus the height of the child that
            // opens it.
            if (lineNum > 0 && childNumInLine == 0) {
                ypos += verticalSpacing + height;
            }

            int childRight = xpos + width;
            // A lone child wider than the row is cut off at the right padding edge.
            if (childRight > (maxWidth - getPaddingRight())) {
                childRight = maxWidth - getPaddingRight();
            }
            child.layout(xpos, ypos, childRight, ypos + height);
            xpos += width;
            childNumInLine++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;

        // With an exact height the given size is kept and children are measured with the parent's
        // specs.
        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        } else {
            int lineNum = 0;
            int widthPerLine = widthSize - getPaddingLeft() - getPaddingRight();
            int widthInLine = 0;
            int childNumInLine = 0;

            heightSize = getPaddingTop() + getPaddingBottom();
            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // Specs of 0 are UNSPECIFIED, so each child reports its natural size.
                child.measure(0, 0);

                int width = child.getMeasuredWidth();
                widthInLine += width;

                if (childNumInLine > 0) {
                    widthInLine += horizontalSpacing;

                    // Same widths, 300 per row and spacing 10: 120, then 250, then 380, which is
                    // over 300, so a second row starts holding 120.
                    if (widthInLine > widthPerLine) {
                        lineNum++;
                        widthInLine = width;
                        childNumInLine = 0;
                    }
                }

                // Height grows only at the first child of each row, by that child's height plus
                // verticalSpacing for every row after the first.
                if (childNumInLine == 0) {
                    if (lineNum > 0) {
                        heightSize += verticalSpacing;
                    }
                    heightSize += child.getMeasuredHeight();
                }
                childNumInLine++;
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }
}
