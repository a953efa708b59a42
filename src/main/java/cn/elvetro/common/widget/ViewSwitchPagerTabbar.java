package cn.elvetro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ScreenUtil;

/**
 * Tab bar drawn as a row of switch segments: the selected segment is filled, the others show
 * only their text. setNum gives the number of segments that share the bar's width, unless
 * setTabbarWidth fixes each segment's width.
 */
public class ViewSwitchPagerTabbar extends ViewPagerTabbar {
    private static final int COLOR_SELECTED = 0xFFFF9800;

    private int num = 1;
    private int tabWidth = 0;

    public ViewSwitchPagerTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Width of each segment in dp.
     */
    public void setTabbarWidth(int widthDp) {
        this.tabWidth = ScreenUtil.dpToPx(widthDp, getContext());
    }

    @Override
    protected View createTabView(String text, int index) {
        TextView tab = new TextView(getContext());
        int width = tabWidth > 0 ? tabWidth : getWidth() > 0 ? getWidth() / Math.max(num, 1)
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        tab.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        tab.setGravity(Gravity.CENTER);
        tab.setLines(1);
        tab.setText(text);
        tab.setTextColor(COLOR_SELECTED);
        return tab;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tabs added before the first layout get their share of the width now.
        if (tabWidth == 0 && w > 0) {
            for (int i = 0; i < getTabCount(); i++) {
                View tab = getTabAt(i);
                if (tab != null) {
                    tab.getLayoutParams().width = w / Math.max(num, 1);
                    tab.requestLayout();
                }
            }
        }
    }

    @Override
    protected void updateTabViews(int prevIndex, View prev, int currIndex, View curr) {
        if (prev != null) {
            prev.setBackgroundColor(Color.TRANSPARENT);
            ((TextView) prev).setTextColor(COLOR_SELECTED);
        }
        if (curr != null) {
            curr.setBackgroundColor(COLOR_SELECTED);
            ((TextView) curr).setTextColor(Color.WHITE);
        }
    }
}
