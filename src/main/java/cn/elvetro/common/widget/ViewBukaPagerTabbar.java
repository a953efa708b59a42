/*
 * Extends ViewPagerTabbar with tabs inflated from a layout that holds a text view. It also adds a
 * colored bar along the bottom of the tab row that follows the selected tab, plus optional per-tab
 * dot views. initView creates the bar with zero width, and onLayout snaps it to the current tab
 * once tabs exist. After that, updateIndicatorOffset and setIndicatorPosition move and resize the
 * bar by rewriting its left margin and width as RelativeLayout params. updateTabViews swaps text
 * colors between the previous and the newly selected tab.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;

import app.support2.ScreenUtil;

public class ViewBukaPagerTabbar extends ViewPagerTabbar {
	private View indicator;
	
	public ViewBukaPagerTabbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createTabView(String title, int position) {
		View view = LayoutInflater.from(getContext()).inflate(2131493468, null);
		((TextView)view.findViewById(R.id.text)).setText(title);
		return view;
	}

	@Override
	protected void initView() {
		super.initView();
		
		View v = new View(getContext());
    	// The bar starts with zero width, so it stays invisible until onLayout or a scroll gives
    	// it a tab's left and width.
    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(0, ScreenUtil.dpToPx(5.0F, getContext()));
    	p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    	v.setLayoutParams(p);
    	v.setBackgroundColor(getContext().getResources().getColor(2131099797));
    	indicator = v;
    	addView(indicator);
	}

	/**
	 * Only the text color changes here. Both views are dereferenced directly, so callers must pass
	 * non-null views.
	 */
	@Override
	protected void updateTabViews(int previousTabIndex, View previousTabView,
			int selectedTabIndex, View selectedTabView) {
		((TextView)previousTabView.findViewById(R.id.text)).setTextColor(getContext().getResources().getColor(2131099811));
		((TextView)selectedTabView.findViewById(R.id.text)).setTextColor(getContext().getResources().getColor(2131099805));
	}
	
	@Override
	public void removeListener() {
		super.removeListener();
	}
	
	/**
	 * INVISIBLE keeps the bar's layout space, and the call is a no-op before initView has created
	 * the bar.
	 */
	public void hideIndicator() {
		if (indicator != null) {
			indicator.setVisibility(View.INVISIBLE);
		}
	}
	
    /**
     * Looks for a red_point child inside the tab's view, and ignores tabs that getTabAt returns
     * null for or whose layout lacks that child.
     */
    public void setTabDotVisible(int tabIndex, boolean visible) {
        View tabView = getTabAt(tabIndex);
        if (tabView != null) {
            View dotView = tabView.findViewById(cn.elvetro.manga.ui.R.id.red_point);
            if (dotView != null) {
                dotView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
	
	public void showIndicator() {
		if (indicator != null) {
			indicator.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Blends the bar's left and width linearly between tab position and tab positionOffsetNext by
	 * positionOffset. For example, with tabs at left 0, width 100 and left 100, width 140, an
	 * offset of 0.5 gives leftMargin 50 and width 120. Nothing changes if either tab or the bar is
	 * missing.
	 */
	protected void updateIndicatorOffset(int position, int positionOffsetNext,
			float positionOffset) {
		View selectedTab = getTabAt(position);
		View nextSelectedTab = getTabAt(positionOffsetNext);
		if (selectedTab == null || nextSelectedTab == null) {
			return;
		}
		if (indicator == null) return;
		
		int selectedWidth = selectedTab.getWidth();
		int nextWidth = nextSelectedTab.getWidth();
		int from = selectedTab.getLeft();
		int to = nextSelectedTab.getLeft();
		float ratio = positionOffset;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)indicator.getLayoutParams();

		// interpolate position and width between the two tabs
		p.leftMargin = (int)(to * ratio - from * ratio + from);
		p.width = (int)((nextWidth * ratio - selectedWidth * ratio) + selectedWidth);
		indicator.setLayoutParams(p);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (indicator != null) {
			// A zero width means the bar has not been placed yet, so the first layout pass that
			// has tabs snaps it to the current tab. Later layouts leave it alone.
			if (indicator.getWidth() == 0) {
				if (getTabCount() > 0) {
					this.setIndicatorPosition(this.getCurrentTabIndex());
				}
			}
		}
	}
	
	/**
	 * Jumps straight to one tab's geometry without interpolation, and out-of-range indices are
	 * ignored. The values come from getLeft and getWidth, so calling this before the tabs are laid
	 * out gives zeros.
	 */
	public void setIndicatorPosition(int position) {
		if (indicator == null) return;
		if (position < 0 || position >= getTabCount()) return;
		
		View tab = getTabAt(position);
		if (tab != null) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)indicator.getLayoutParams();
	        p.leftMargin = tab.getLeft();
	        p.width = tab.getWidth();
	        indicator.setLayoutParams(p);
		}
	}
}
