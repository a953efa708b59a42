package cn.elvetro.manga.md.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages through the activity's fragments list.
 */
class TabPagerAdapter extends FragmentPagerAdapter {
    final ActivityMyTopicThread activity;

    TabPagerAdapter(ActivityMyTopicThread activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) activity.fragments.get(position);
    }

    @Override
    public int getCount() {
        return activity.fragments.size();
    }
}
