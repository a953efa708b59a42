/*
 * Fragment tag pager adapter whose subclasses also report, for each position, whether that page
 * may be selected.
 */
package cn.elvetro.manga.md.widget;

import androidx.fragment.app.FragmentManager;

public abstract class SelectablePagerAdapter extends FragmentTagPagerAdapter {
    public abstract boolean isPageSelectable(int position);

    public SelectablePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
