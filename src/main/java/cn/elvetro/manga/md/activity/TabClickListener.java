package cn.elvetro.manga.md.activity;

import android.view.View;

import cn.elvetro.manga.ui.R;

/**
 * Pages to the tab that was tapped: the first tab shows page 0, the second page 1.
 */
class TabClickListener implements View.OnClickListener {
    final ActivityMyTopicThread activity;

    TabClickListener(ActivityMyTopicThread activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(v.getId() == R.id.tab_first ? 0 : 1);
    }
}
