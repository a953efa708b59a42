/*
 * Keeps a ViewPager and a ViewBukaPagerTabbar, both found by id among its children, in sync over
 * one shared list of Page objects. bindViews must run first, because addPage silently does nothing
 * until both views exist. Swipes flow through PageChangeListener to the tabbar's indicator and
 * selection and to each Page's onPageSelected callback. Tab taps flow through TabChangeListener
 * back to the pager. release detaches both views, after which getCurrentPage returns null and
 * getCurrentPageIndex returns 0.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import cn.elvetro.manga.ui.R;

public class ViewBukaViewPager extends RelativeLayout {

	public interface Page {
		View getView();
		void onPageSelected(boolean selected);
		void onPageShow();
		void release();
	}
	
	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}
	
	public class PageAdapter extends PagerAdapter {
		public PageAdapter() {
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override  
	    public int getItemPosition(Object object) {
	    	return pages.indexOf(object);
	    }  
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)  {
			// The page is looked up by position in the current list rather than through the passed
			// object, so the list must not have shifted since the page was instantiated.
			Page page = pages.get(position);
			container.removeView(page.getView());
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)  {
			// Adds the page's view to the container and returns the Page itself as the key that
			// later adapter calls receive.
			container.addView(pages.get(position).getView());
			return pages.get(position);
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Once scrolling settles, the bar snaps exactly onto the current tab, discarding any
			// rounding left by the fractional scroll updates.
			if(state == ViewPager.SCROLL_STATE_IDLE) {
		        int currentPage = viewPager.getCurrentItem();
		        tabbar.setIndicatorPosition(currentPage);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The pager reports the left page and the fraction toward the page to its right, which
			// is always position + 1.
			tabbar.updateIndicatorOffset(position, position + 1, positionOffset);
		}

		@Override
		public void onPageSelected(int index) {
			if (listener != null) {
				listener.onPageSelected(index);
			}
			
			// The outside listener is told first. The previously selected page then gets
			// onPageSelected(false) before the new one gets true. The loop only matters in that it
			// skips this when selectedIndex is outside the list.
			for (int i = 0; i < pages.size(); i++) {
				if (selectedIndex == i) {
					Page page = pages.get(i);
					page.onPageSelected(false);
					break;
				}
			}
			selectedIndex = index;
			pages.get(index).onPageSelected(true);
			tabbar.selectTab(index, false);
		}
	}
	
	class TabChangeListener implements ViewPagerTabbar.OnTabChangeListener {
		
		TabChangeListener() {
		}

		@Override
		public void onTabChanged(int from, int to) {
			if(from == to) {
				return;
			}
			
			// Skips tabs that have no page yet, and skips the call when the pager already shows
			// the target page.
			if (viewPager != null && to < pages.size() && to != viewPager.getCurrentItem()) {
				viewPager.setCurrentItem(to, true);
			}
		}
	}
	
	/**
	 * Subclasses can override these two ids to make bindViews pick up different child views.
	 */
	protected int getPagerTabId() {
		return R.id.view_pager_tab_bar;
	}
	
	protected int getViewPagerId() {
		return R.id.view_pager;
	}
	
	private ArrayList<Page> pages = new ArrayList<Page>();
    private ViewPager viewPager;
    private ViewBukaPagerTabbar tabbar;
    /**
     * Index of the page last sent onPageSelected(true). It starts at 0 even though addPage never
     * sends page 0 that call.
     */
    private int selectedIndex = 0;
    private OnPageSelectedListener listener;

	public ViewBukaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Adds the tab before the page, and selects the first tab added. The adapter is not notified
	 * here; the pager only learns of new pages through refresh, which calls notifyDataSetChanged.
	 */
	public void addPage(String title, Page page) {
		if (viewPager == null) return;
		if (tabbar == null) return;
		tabbar.addTab(title);
		if(tabbar.getTabCount() == 1) {
			tabbar.selectTab(0, true);
		}
		pages.add(page);
	}
	
	public Page getCurrentPage() {
		if(viewPager != null) {
			return pages.get(viewPager.getCurrentItem());
		}
		return null;
	}
	
	public int getCurrentPageIndex() {
		if (viewPager != null) {
			return viewPager.getCurrentItem();
		}
		return 0;
	}
	
	public ViewBukaPagerTabbar getPagerTabber() {
		return this.tabbar;
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	public void bindViews() {
		// The tabbar is cast and used without a null check, so the layout must contain it, while
		// the pager is optional.
		tabbar = (ViewBukaPagerTabbar)this.findViewById(this.getPagerTabId());
		tabbar.setViewPagerTabBarListener(new TabChangeListener());

		viewPager = (ViewPager)this.findViewById(this.getViewPagerId());
		if(viewPager != null) {
			viewPager.setAdapter(new PageAdapter());
			viewPager.setOnPageChangeListener(new PageChangeListener());
		}
	}
	
	public void refresh() {
    	if (viewPager == null) return;
    	PagerAdapter adapter = viewPager.getAdapter();
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
	}
	
	/**
	 * Sets the tab selection and indicator directly as well as moving the pager, so the bar is
	 * placed even when there is no pager or no scroll callback has arrived yet.
	 */
	public void setCurrentPage(int index, boolean animated) {
		if (viewPager != null) {
			viewPager.setCurrentItem(index, animated);
		}
		
		if (tabbar != null) {
			tabbar.selectTab(index, true);
			tabbar.setIndicatorPosition(index);
		}
	}
	
	/**
	 * After this, addPage, refresh and setCurrentPage become no-ops. The pages list and the
	 * listener are kept.
	 */
	public void release() {
		if (this.tabbar != null) 
			this.tabbar.removeListener();
		this.tabbar = null;
		if (this.viewPager != null)
			this.viewPager.setAdapter(null);
		this.viewPager = null;
	}
	
	/**
	 * Sets the single listener that onPageSelected notifies before any page callbacks; passing
	 * null turns it off.
	 */
	public void setIViewBukaViewPager(OnPageSelectedListener listener) {
		this.listener = listener;
	}
}
