package cn.elvetro.manga.md.activity;

import androidx.viewpager.widget.ViewPager;

/**
 * Highlights the tab of the page that is shown.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final ActivityMyTopicThread activity;

    TabPageChangeListener(ActivityMyTopicThread activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            activity.selectFirstTab();
        } else {
            activity.selectSecondTab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
