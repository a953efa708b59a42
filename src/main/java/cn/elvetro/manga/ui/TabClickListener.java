package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Switches the pager to a fixed tab position with smooth scrolling.
 */
class TabClickListener implements View.OnClickListener {
    final ActivityTabPager pager;
    final int position;

    TabClickListener(ActivityTabPager pager, int pos) {
        this.pager = pager;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab already shown does nothing.
        if (position != pager.pager.getCurrentItem()) {
            pager.pager.setCurrentItem(position, true);
        }
    }
}
