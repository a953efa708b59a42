/*
 * Pager adapter base that tags each page's fragment with a string built by ActivityLauncher.concat
 * from the prefix "fragment:" and the page position.
 */
package cn.elvetro.manga.md.widget;

import androidx.fragment.app.FragmentManager;

import app.manga.common.feature.pager.TagPagerAdapter;
import ui.ActivityLauncher;

public abstract class FragmentTagPagerAdapter extends TagPagerAdapter {
    public FragmentTagPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public String getTag(int position) {
        return ActivityLauncher.concat("fragment:", position);
    }
}
