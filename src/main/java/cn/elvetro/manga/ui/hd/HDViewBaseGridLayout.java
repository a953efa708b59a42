/*
 * Lays out item views as a vertical stack of horizontal rows, numColumns per row, with every cell
 * given the same width. Subclasses supply the count and the views through getLength and
 * getItemView. rebuildRows throws away every row and asks for all views again, so it has to be
 * called again after the data behind them changes.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.support2.ScreenUtil;

import ui.ActivityLauncher;

public abstract class HDViewBaseGridLayout extends LinearLayout {
    private int sidePadding;				//此视图左边距
    private int numColumns;					//有多少列
    private int maxLine = Integer.MAX_VALUE;					//最大显示多少行
    private int cellWidth;

    public HDViewBaseGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        //设置自身为竖直布局
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        //设置为几列
        numColumns = getContext().getResources().getInteger(R.integer.manga_grid_column_count_hd);

        //设置GridLayout左右边距
        sidePadding = ScreenUtil.dpToPx(12 * 2, context);
        this.setPadding(sidePadding, 0, sidePadding, 0);

        // Cell width is the display width minus both side paddings, split evenly with integer
        // division. For example, a 1280 px display with 48 px padding per side and 4 columns gives
        // (1280 - 96) / 4 = 296 px.
        cellWidth = (ScreenUtil.getDisplayWidth(getContext()) - sidePadding * 2) / numColumns;
    }

    /**
     * 获取网格ItemView的个数
     */
    protected abstract int getLength();

    /**
     * 获取网格的ItemView
     * @param id 对应的网格，从0开始
     */
    protected abstract View getItemView(int id);

    private LinearLayout getRowLayout() {
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        return rowLayout;
    }

    /**
     * 清空并重新构建网格各行
     */
    public void rebuildRows() {
        removeAllViews();

        //最大显示条目
        int len = getLength();
        int maxItem = maxLine * numColumns;
        if(maxItem < len) {
            len = maxItem;
        }

        LinearLayout rowLayout;
        for(int i = 0; i < len; i++) {
            // Items fill rows in order, so item i belongs to row i / numColumns. With 4 columns,
            // item 5 goes into row 1; the first item of each row creates and appends that row.
            View rowView = getChildAt(i / numColumns);
            if(rowView == null) {
                rowLayout = getRowLayout();
                addView(rowLayout);
            } else {
                rowLayout = (LinearLayout) rowView;
            }

            View itemView = getItemView(i);
            // Each cell keeps the width computed in the constructor or setNumColumns, while its
            // height follows its content.
            itemView.setLayoutParams(new LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.addView(itemView);
        }
    }

    public int getMaxLine() {
        return maxLine;
    }

    public int getNumColumns() {
        return numColumns;
    }


    /**
     * 设置最大多少行数据
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    /**
     * 设置为几列显示
     */
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;

        int parentWidth = ScreenUtil.getDisplayWidth(getContext());
        // The cell width is recomputed through the launcher helper from the padding and display
        // width, then rows are rebuilt so existing items take the new column count.
        cellWidth = ActivityLauncher.divideRemaining(sidePadding, 2, parentWidth, numColumns);
        rebuildRows();
    }
}
