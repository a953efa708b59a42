/*
 * Arranges children left to right in wrapped lines and widens the gaps so that a full line reaches
 * both side paddings. onMeasure measures each child at its natural size and breaks a line wherever
 * the next child plus horizontalSpacing would pass the width inside the padding. It then reports
 * the widest line and the summed line heights. onLayout repeats the same line breaking against the
 * final width, then places each line and shares that line's leftover width evenly among its gaps.
 */
package cn.elvetro.manga.md.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.support2.ScreenUtil;

import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 双端对齐布局
 */
public class SpreadFlowLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;
    private int spreadThreshold; //最后一行剩余宽度超过该值时不平铺

    public SpreadFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SpreadFlowLayout, 0, 0);

        // Index 1 is read as the vertical gap and index 0 as the horizontal gap, and both default
        // to 0 px when absent.
        verticalSpacing = a.getDimensionPixelOffset(1, 0);
        horizontalSpacing = a.getDimensionPixelOffset(0, 0);

        a.recycle();

        // Always 100dp in pixels; it is only assigned here, so no attribute changes it.
        spreadThreshold = ScreenUtil.dpToPx(100.0F, context);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get MarginLayoutParams, which the casts in onMeasure and onLayout
        // require, and their XML margins are honoured.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Three parallel lists indexed by line: the children on it, its tallest child including
        // vertical margins, and its width including margins and base spacing but not the spread
        // gaps.
        List<List<View>> allLines = new ArrayList<List<View>>();
        List<Integer> lineHeights = new ArrayList<Integer>();
        List<Integer> lineWidths = new ArrayList<Integer>();

        int width = getWidth();

        int lineHeight = 0;
        int lineWidth = 0;

        List<View> lineViews = new ArrayList<View>();

        int viewCount = getChildCount();

        int lineViewCount = 0;
        for (int i = 0; i < viewCount; i++) {
            View child = getChildAt(i);

            MarginLayoutParams params = (MarginLayoutParams) child
                    .getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int spacedWidth = childWidth;

            //水平padding
            if (lineViewCount > 0) {
                spacedWidth += horizontalSpacing;
            }

            int childHeight = child.getMeasuredHeight();

            // A line always takes at least one child, even one wider than the space. Example: with
            // an inner width of 300, a lineWidth of 250 and a next child of 60 plus a spacing of
            // 10, the total is 320 > 300. The line is stored and the child starts a new line with
            // a lineWidth of 60, without the spacing.
            if (lineViewCount != 0 && lineWidth + spacedWidth > width - getPaddingLeft() - getPaddingRight()) {//换行条件:当前行不为空且放不下当前view
                //记录行宽
                lineWidths.add(lineWidth);
                // 记录当前行的高度
                lineHeights.add(lineHeight);
                // 将当前行的views保存到allLines中
                allLines.add(lineViews);
                // 一行若不足以容纳本次view,需要重置lineWidth、lineHeight、lineViewCount、lineViews
                // 新行的宽度从当前view开始
                lineWidth = childWidth;
                lineHeight = 0;
                lineViewCount = 0;
                lineViews = new ArrayList<View>();
            } else {
                // 累加行宽
                lineWidth += spacedWidth;
            }
            // 取当前View中最高为行高
            lineHeight = Math.max(lineHeight, childHeight + params.topMargin + params.bottomMargin);
            // 保存这一行的所有Views
            lineViews.add(child);
            lineViewCount++;
        }
        // 上面放的时候逻辑是从第一个开始，但是发现放不下的时候，总会剩余几个view没有保存
        // 所以到这里做下保存动作
        lineWidths.add(lineWidth);
        lineHeights.add(lineHeight);
        allLines.add(lineViews);

        // 设置子View的位置layout
        int lineTop = getPaddingTop();
        int lineLeft = getPaddingLeft();
        // 行数
        int lineNum = allLines.size();
        for (int i = 0; i < lineNum; i++) {
            // 当前行的views和高宽
            lineViews = allLines.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);
            //计算每个item的行内偏移(左右端对齐)
            int maxViewWidth = width - getPaddingLeft();
            //计算边缘距离
            int restWidth = maxViewWidth - getPaddingRight() - lineWidth;

            int itemPadding = 0;
            //行内item之间额外的平铺间距
            int itemCount = lineViews.size();
            if (itemCount > 1) {
                // The leftover width is split across the itemCount - 1 gaps. Example: an inner
                // width of 400 and three 100px children with a spacing of 10 give a lineWidth of
                // 320, a restWidth of 80 and an itemPadding of 40. The children then start at 0,
                // 150 and 300, and the last ends at 400. A single child gets no extra gap and
                // stays left-aligned.
                itemPadding = Math.round(1f * restWidth / (itemCount - 1));
            }

            // 遍历当前行的所有views
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are not laid out and do not move lineLeft, though their measured
                // width was counted when the line was built.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                // 布局
                int childLeft = lineLeft + lp.leftMargin;
                int childTop = lineTop + lp.topMargin;
                int childRight = Math.min(childLeft + child.getMeasuredWidth(), getRight() - getPaddingRight());
                int childBottom = Math.min(childTop + child.getMeasuredHeight(), getBottom() - getPaddingBottom());
                child.layout(childLeft, childTop, childRight, childBottom);

                // On the last line, when more than spreadThreshold is left over, spreading is
                // skipped and each child is followed by twice horizontalSpacing instead of
                // horizontalSpacing plus itemPadding.
                if (i == lineNum - 1 && restWidth > spreadThreshold) {
                    lineLeft = childLeft + child.getMeasuredWidth() + lp.rightMargin + horizontalSpacing * 2;
                } else {
                    lineLeft = childLeft + child.getMeasuredWidth() + lp.rightMargin + horizontalSpacing + itemPadding;
                }
            }
            lineLeft = getPaddingLeft();
            // 加上行高,为下一行高度(高高低低留出空隙)
            lineTop += lineHeight + verticalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);//最大空间
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);//最大空间
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // 计算出所有的childView的宽和高

        int realHeight = 0;
        int realWidth = 0;

        int height = 0; //当前行的高度
        int lineViewCount = 0; //在同一行的view数量
        int lineIndex = 0; //当前行号

        int childViewCount = getChildCount();
        // UNSPECIFIED specs let each child report its natural size whatever space this view has;
        // line breaking then uses sizeWidth from the incoming spec.
        int measuredWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int measuredHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int lineRealWidth = 0;
        for (int i = 0; i < childViewCount; i++) {
            View child = getChildAt(i);
            // 测量每一个child的width和height
            //计算child view 大小
            measureChild(child, measuredWidthSpec, measuredHeightSpec);
            // 得到child的 lp
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();

            // view子项大小
            int viewWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int spacedViewWidth = viewWidth;

            //水平padding
            if (lineViewCount > 0) {
                spacedViewWidth += horizontalSpacing;
            }
            int viewHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            if (lineViewCount != 0 && lineRealWidth + spacedViewWidth > sizeWidth - getPaddingLeft() - getPaddingRight() ) {
                realWidth = Math.max(realWidth, lineRealWidth);
                realHeight += height;
                lineIndex++;
                lineRealWidth = viewWidth;
                height = 0;
                lineViewCount = 0;
            } else {
                lineRealWidth += spacedViewWidth;
            }

            //垂直padding
            if (lineIndex > 0) {
                viewHeight += verticalSpacing;
            }
            // 取最大的高度
            height = Math.max(height, viewHeight);
            lineViewCount++;
        }
        realWidth = Math.max(realWidth, lineRealWidth);
        realHeight += height;

        //wrap_content
        int w;
        int h;

        //exactly
        if (modeWidth == MeasureSpec.EXACTLY) {
            w = sizeWidth;
        } else {
            w = realWidth + getPaddingLeft() + getPaddingRight();
        }

        // In both directions EXACTLY takes the given size. AT_MOST and UNSPECIFIED take the
        // content size plus padding, which is not capped at the AT_MOST limit.
        if (modeHeight == MeasureSpec.EXACTLY) {
            h = sizeHeight;
        } else {
            h = realHeight + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(w, h);
    }

}
