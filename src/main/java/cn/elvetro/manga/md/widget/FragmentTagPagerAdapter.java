package cn.elvetro.manga.md.widget;

import androidx.fragment.app.FragmentManager;

import app.common.core.ui.pager.FragmentPagerBase;
import ui.ActivityLauncher;

/**
 * Pager adapter giving each page the tag "fragment:" plus its position, for example "fragment:2".
 */
public abstract class FragmentTagPagerAdapter extends FragmentPagerBase {
    public FragmentTagPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public String getFragmentTag(int position) {
        return ActivityLauncher.concat("fragment:", position);
    }
}
