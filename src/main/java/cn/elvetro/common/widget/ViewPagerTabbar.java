/*
 * Abstract tab bar that lays out tabs in one horizontal row and tracks which one is selected.
 * initView, run from the constructor, replaces all children with a horizontal LinearLayout that
 * addTab fills, giving each tab a view id equal to its position so clicks and lookups map back to
 * the index. Selecting a tab, through onClick or selectTab, hands the old and new views to the
 * subclass's updateTabViews and, when asked, notifies the OnTabChangeListener.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class ViewPagerTabbar extends RelativeLayout implements View.OnClickListener {

    public interface OnTabChangeListener {
        void onTabChanged(int prevIndex, int currIndex);
    }
    
    /**
     * currentIndex starts at 0 even when there are no tabs; tabCount counts tabs added and is also
     * the id the next tab gets.
     */
    private int currentIndex = 0;
    private int tabCount = 0;

    private LinearLayout tabLayout;
    private OnTabChangeListener listener;
    
    public ViewPagerTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Does nothing until initView has created the tab row.
     */
    public void addTab(String text) {
        if (tabLayout == null) {
            return;
        }
        
        View item = createTabView(text, tabCount);
        item.setClickable(true);
        // The id equals the tab's position; onClick reads it back and selectTab finds tabs by it.
        item.setId(tabCount);
        item.setOnClickListener(this);
        
        tabLayout.addView(item);
        tabCount++;
    }
    
    /**
     * The default is an empty single-line button that ellipsizes at the end; text and index are
     * not applied here.
     */
    protected View createTabView(String text, int index) {
        Button btn = new Button(getContext());
        btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        btn.setGravity(Gravity.CENTER);
        btn.setLines(1);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        return btn;
    }
    
    protected abstract void updateTabViews(int prevIndex, View prev, int currIndex, View curr);

    public View getTabAt(int index) {
        View tab = null;
        if (tabLayout != null) {
            if (index >= 0 && index < tabLayout.getChildCount()) {
                tab = tabLayout.getChildAt(index);
            }
        }
        
        return tab;
    }
    
    protected void initView() {
        tabCount = 0;
        currentIndex = 0;
        
        // Removes every child, including any inflated from layout, before the tab row is added.
        removeAllViews();
        
        tabLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabLayout.setLayoutParams(param);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        addView(tabLayout);
    }
    
    /**
     * The listener is kept; only the tabs and counters are reset.
     */
    public void clearTabs() {
        tabCount = 0;
        currentIndex = 0;
        
        tabLayout.removeAllViews();
    }
    
    /**
     * Out-of-range indexes are ignored, and dispatch false updates the views without notifying;
     * selecting the current tab, say 2 while 2 is selected, passes the same view as both prev and
     * curr.
     */
    public void selectTab(int index, boolean dispatch) {
        if (index < 0 || index >= tabCount) {
            return;
        }

        if (tabLayout != null) {
            int prevIndex = currentIndex;
            currentIndex = index;

            updateTabViews(prevIndex, tabLayout.findViewById(prevIndex), currentIndex, tabLayout.findViewById(currentIndex));
            
            if (dispatch && listener != null) {
                listener.onTabChanged(prevIndex, index);
            }
        }
    }
    
    public int getCurrentTabIndex() {
        return currentIndex;
    }
    
    public int getTabCount() {
        return tabCount;
    }
    
    public void removeListener() {
        listener = null;
    }
    
    @Override
    public void onClick(View v) {
        int nIndex = v.getId();
        selectTab(nIndex, true);
    }

    public void setViewPagerTabBarListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

}
