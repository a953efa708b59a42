package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Switches the pager to a fixed tab position with smooth scrolling; on the main tab host it
 * switches to the tab that was clicked.
 */
class TabClickListener implements View.OnClickListener {
    final ActivityTabPager pager;
    final int position;
    final ActivityMain activity;

    TabClickListener(ActivityTabPager pager, int pos) {
        this.pager = pager;
        this.position = pos;
        this.activity = null;
    }

    TabClickListener(ActivityMain activity) {
        this.pager = null;
        this.position = 0;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            activity.switchTab(v.getId());
            return;
        }
        // Clicking the tab already shown does nothing.
        if (position != pager.pager.getCurrentItem()) {
            pager.pager.setCurrentItem(position, true);
        }
    }
}
