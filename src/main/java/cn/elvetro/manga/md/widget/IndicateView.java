/*
 * A white bar of equal-width IndicateCellView tabs above an UnderlinePageIndicator, with a divider
 * that can be shown or hidden. setCellNum, called from an attribute or by callers, creates the
 * cells and adds them to both the container and the cells list; the name and count setters then
 * address cells by index up to cellCount. Every cell shares one CellClickHandler. The first tap
 * reports a single click and raises clickState for 300 ms, and a tap within that window reports a
 * double click; both move the ViewPager to that cell. setViewPager applies defaultChooseCell, so
 * setDefaultChooseCell must be called before it.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.elvetro.common.widget.UnderlinePageIndicator;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

public class IndicateView extends RelativeLayout {
    private LinearLayout cellContainer;
    private UnderlinePageIndicator indicator;
    /**
     * The loop bound for the name and count setters; arrays passed to them need at least this many
     * entries.
     */
    private int cellCount;
    private boolean showCount;

    /**
     * The list order matches the container's child order, so a cell's list index is its page
     * position.
     */
    protected List<IndicateCellView> cells = new ArrayList<>();

    private OnCellClickListener cellClickListener;
    private OnCellDoubleClickListener doubleClickListener;
    private ViewPager viewPager;
    /**
     * Read only by setViewPager.
     */
    private int defaultChooseCell = 0;
    private View.OnClickListener cellClick = new CellClickHandler();

    public IndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(2131493438,this,true);
        this.setBackgroundColor(0xffffffff);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IndicateView);
        // An attribute value of 0 creates no cells. showCount is read before setCellNum runs below
        // because setCellNum uses it to show or hide each count view.
        int num = a.getInt(0, 0);
        showCount = a.getBoolean(2, false);
        boolean isShowDivider = a.getBoolean(1, false);
        a.recycle();

        cellContainer = (LinearLayout) findViewById(R.id.indicate_container);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        View divider = findViewById(R.id.indicate_divider);

        if (num != 0) {
            this.setCellNum(num);
        }

        if(isShowDivider){
            divider.setVisibility(VISIBLE);
        }else{
            divider.setVisibility(GONE);
        }
    }

    /**
     * A zero width with weight 1 makes all cells share the container width equally. It is
     * protected so a subclass can supply another cell type.
     */
    protected IndicateCellView getCellView() {
        IndicateCellView item = new IndicateCellView(getContext(), null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        param.weight = 1f;
        item.setLayoutParams(param);
        return item;
    }

    /**
     * A null array is ignored.
     */
    public void setCellName(String[] names) {
        if (names != null) {
            for (int i = 0; i < cellCount; i++) {
                cells.get(i).setNameText(names[i]);
            }
        }
    }

    public void setCellNum(int num) {
        cellCount = num;
        for (int i = 0; i < cellCount; i++) {
            IndicateCellView cell = getCellView();
            
            // Visibility is fixed when the cell is created; showCount cannot change after
            // construction.
            if (showCount) {
                cell.countView.setVisibility(VISIBLE);
            } else {
                cell.countView.setVisibility(GONE);
            }

            cell.setOnClickListener(cellClick);
            cellContainer.addView(cell);
            cells.add(cell);
        }
    }

    /**
     * An entry of -1 makes that cell show its placeholder string.
     */
    public void setCountNum(int[] count) {
        if (count != null) {
            for (int i = 0; i < cellCount; i++) {
                cells.get(i).setCountText(count[i]);
            }
        }
    }

    public void setCountNumString(String[] count) {
        if (count != null) {
            for (int i = 0; i < cellCount; i++) {
                cells.get(i).setCountTextString(count[i]);
            }
        }
    }

    public void setDefaultChooseCell(int defaultChooseCell) {
        this.defaultChooseCell = defaultChooseCell;
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    public void setOnDoubleClickListener(OnCellDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    /**
     * The indicator follows the pager and starts on defaultChooseCell.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(defaultChooseCell);
    }

    public interface OnCellClickListener {
        void onCellClick(int position);
    }

    public interface OnCellDoubleClickListener {
        void onCellDoubleClick(int position);
    }

    private class CellClickHandler implements OnClickListener {
        CellClickHandler() {
        }

        @Override
        public void onClick(View v) {
            IndicateCellView cellView = (IndicateCellView) v;
            // The position comes from the list index, so the listeners and the pager get the same
            // index as the cell's place in the bar.
            final int position = cells.indexOf(cellView);

            // A raised clickState means this cell was tapped within the last 300 ms. For example,
            // taps at 0 and 200 ms give a single and then a double click, and a tap at 400 ms is
            // single again.
            if (cellView.clickState) {
                if (doubleClickListener != null) {
                    doubleClickListener.onCellDoubleClick(position);
                }
            } else {
                if (cellClickListener != null) {
                    cellClickListener.onCellClick(position);
                }

                //处理延迟
                cellView.setClickState(true);
                // The runnable reads the cell by position when it runs, 300 ms later.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cells.get(position).setClickState(false);
                    }
                }, 300);
            }

            // Both single and double taps switch the pager.
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }
    }
}
