/*
 * Hosts a ViewPager whose pages come from a list of tab entries, with a row of text tabs above it
 * and an underline indicator tied to the pager. addTab adds a tab view to the row and an entry to
 * the list, and the adapter reads that list each time for count, fragment and title. Page changes
 * reported through the indicator recolor the tabs. onCreate must run before any addTab call,
 * because it creates the pager, the row and the adapter.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.elvetro.common.widget.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ActivityTabPager extends BukaTranslucentFragmentActivity {
    protected ViewPager pager;
    protected LinearLayout tabContainer;
    protected UnderlinePageIndicator indicator;
    protected TabPagerAdapter adapter;
    /**
     * Shared by addTab and the adapter; an entry's index is both its page position and its tab's
     * position.
     */
    private List<TabInfo> tabs = new ArrayList<>();

    public void addTab(int resourceId, Fragment fragment) {
        // The list size before the add becomes the position, so the first call gets 0 and the
        // third gets 2, matching the child index in the row.
        int position = tabs.size();
        String text = getString(resourceId);

        // The view added to the row is the one with id tab_name, cast to TextView; onPageSelected
        // recolors only TextView children.
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.tab_pager_tab, tabContainer, false).findViewById(R.id.tab_name);
        tab.setText(text);
        // A tab starts red only if its position equals the pager's current item; on a fresh pager
        // that is the first tab, position 0.
        int color = (pager.getCurrentItem() == position) ? R.color.red : R.color.black;
        tab.setTextColor(getResources().getColor(color));
        tab.setOnClickListener(new TabClickListener(this, position));
        tab.setTag(Integer.valueOf(position));
        tabContainer.addView(tab);

        // The adapter is notified after the add, so the pager sees the new count at once.
        tabs.add(new TabInfo(getString(resourceId), fragment));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);

        adapter = new TabPagerAdapter();

        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);

        tabContainer = (LinearLayout) findViewById(R.id.tab_container);

        indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new TabPageChangeListener());

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int count = tabContainer.getChildCount();
            for (int j = 0; j < count; ++j) {
                View v = tabContainer.getChildAt(j);
                // Child index j is used as the page position, so a non-TextView child is skipped
                // but still counts toward j.
                if (!(v instanceof TextView))
                    continue;

                TextView tab = (TextView) v;
                // Selecting page 1 turns child 1 red and every other tab black.
                int color = (position == j) ? R.color.red : R.color.black;
                tab.setTextColor(getResources().getColor(color));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    class TabInfo {
        public String title;
        public Fragment fragment;

        public TabInfo(String title, Fragment fragment){
            this.title = title;
            this.fragment = fragment;
        }
    }

    /**
     * Returns the fragment instance stored in each entry and does not create new ones.
     */
    class TabPagerAdapter extends FragmentPagerAdapter{

        public TabPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tab = tabs.get(position);
            return tab.fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabInfo tab = tabs.get(position);
            return tab.title;
        }
    }

}
