/*
 * Detail pager that can hide or show all of its tab bar's tabs together with the indicator.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.elvetro.common.widget.ViewBukaPagerTabbar;
import cn.elvetro.common.widget.ViewBukaViewPager;

public class HDViewBukaDetailViewPager extends ViewBukaViewPager {

	public HDViewBukaDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setAllTabsVisibility(boolean visible) {
		ViewBukaPagerTabbar tabberView = getPagerTabber();
		for(int i = 0; i < tabberView.getTabCount(); i++) {
			View view = tabberView.getTabAt(i);
			// INVISIBLE rather than GONE keeps each tab's space in the tab bar's layout while it
			// is hidden.
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}

		if(visible) {
			tabberView.showIndicator();
		} else {
			tabberView.hideIndicator();
		}
	}

	public void hideTabs() {
		setAllTabsVisibility(false);
	}

	public void showTabs() {
		setAllTabsVisibility(true);
	}
}
