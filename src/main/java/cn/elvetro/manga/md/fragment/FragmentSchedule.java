/*
 * Shows a week of comic release days as a tab strip over a seven-page ViewPager of
 * FragmentDailyManga pages. initWeekLists rotates the day names and ids so that index 0 is
 * yesterday and index 1 is today; the pager and the tab strip both read those lists by position.
 * loadData applies a cached copy of the schedule, then ScheduleLoadTask fetches it again.
 * applySchedule groups the comics by day into dayMangaMap and posts them as a sticky SectionMap,
 * while onAttachFragment hands each attached day page its list. A handler re-runs the rotation at
 * each daily boundary and rebuilds the pages.
 */
package cn.elvetro.manga.md.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.files.CacheFiles;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.md.model.WeekdayComic;
import cn.elvetro.manga.md.model.WeekdayResult;
import cn.elvetro.manga.md.model.values.SectionMap;
import cn.elvetro.manga.md.widget.CenterLayoutManager;
import cn.elvetro.manga.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSchedule extends FragmentMainPage
        implements FragmentDailyManga.ScheduleCallback {

    @BindView(R.id.view_pager) ViewPager viewPager;

    private View rootView;
    private View tabRootView;

    private SchedulePagerAdapter pagerAdapter;
    private ScheduleTabAdapter tabAdapter;
    private RecyclerView tabRecyclerView;

    /**
     * Kept parallel to weekNames: the same index gives a tab's label and the day id passed to its
     * page.
     */
    private List<Integer> weekIds = new ArrayList<>(7);
    private List<String> weekNames = new ArrayList<>(7);

    /**
     * Comics keyed by each WeekdayComic's day value; applySchedule rebuilds it whole.
     */
    private SparseArray<List<WeekdayComic>> dayMangaMap = new SparseArray<>(7);
    private Handler handler = new Handler();
    /**
     * Day pages by pager position, filled by getItem for new pages and by onAttachFragment for
     * pages the system restores.
     */
    private FragmentDailyManga[] dayFragments = new FragmentDailyManga[7];

    private ScheduleTabClickListener tabClickListener = new ScheduleTabClickListener();
    private SchedulePageChangeListener pageChangeListener = new SchedulePageChangeListener();

    private void initWeekLists() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(new Date());
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        String[] names = getResources().getStringArray(R.array.fragment_main_schedule_week_names);
        weekNames.clear();
        Collections.addAll(weekNames, names);
        int length = names.length;
        // Calendar counts Sunday as 1. With 7 names, Wednesday (4) gives (4+7-3)%7 = 1, so one
        // left rotation puts the entry before today first. This holds only if the arrays begin on
        // Monday.
        int indexOffset = (currentDayOfWeek + length - 3) % length;

        int[] ids = getResources().getIntArray(R.array.fragment_main_schedule_week_ids);
        weekIds.clear();
        for (int id : ids) {
            weekIds.add(id);
        }

        // Rotating names and ids together keeps them paired, which needs both arrays to be the
        // same length; for Sunday (1), (1+7-3)%7 = 5 rotations.
        for (int i = 0; i < indexOffset; i++) {
            weekNames.add(weekNames.remove(0));
            weekIds.add(weekIds.remove(0));
        }

        // After rotation the first two entries are relabelled, so at least two names are required;
        // the pager opens on index 1.
        weekNames.set(0, getResources().getString(R.string.fragment_main_schedule_week_ids_yesterday));
        weekNames.set(1, getResources().getString(R.string.fragment_main_schedule_week_ids_today));
    }

    private void applySchedule(WeekdayResult schedule) {
        // Cleared first so a later load replaces an earlier one instead of merging with it; a null
        // or empty days array leaves the map empty, and the empty map is still posted.
        dayMangaMap.clear();

        WeekdayComic[] comics = schedule.days;
        if (comics!=null && comics.length>0){
            int day;
            List<WeekdayComic> dayComics;

            for (WeekdayComic comic : comics){
                day = comic.day;
                dayComics = dayMangaMap.get(day);
                if (dayComics==null){
                    dayComics = new ArrayList<>();
                    dayMangaMap.put(day, dayComics);
                }
                dayComics.add(comic);
            }
        }

        // Sticky posting keeps the last map available to subscribers that register later.
        EventBus.getDefault().postSticky(new SectionMap(dayMangaMap));
    }

    private void scheduleRefresh() {
        long dayMilliseconds=24*60*60*1000;
        // Date time counts from the epoch in UTC, so this is the time left until the next UTC day
        // boundary: at 20:00 UTC it is 86400000 - 72000000 = 14400000 ms, four hours.
        long interval=dayMilliseconds-(new Date().getTime()%dayMilliseconds);

        handler.postDelayed(refreshRunnable, interval);
    }

    private class ScheduleLoadTask extends ThreadPoolTask<Void, Void, WeekdayResult> {
        @Override
        protected WeekdayResult doInBackground(Void... params) {
            MangaApi api=new MangaApi();
            WeekdayResult result=null;
            String response_str;
            try {
                JSONObject param=new JSONObject();
                param.put("f","func_recomhome_calendar");

                response_str=api.postToServer (param.toString());
                // A JSONException or an empty response leaves result null, which onPostExecute
                // treats as a failure.
                if (!TextUtils.isEmpty(response_str)) result= WeekdayResult.parse(response_str);
            }catch (JSONException e){
            }

            return result;
        }

        @Override
        protected void onPostExecute(WeekdayResult result){
            super.onPostExecute(result);
            // A result that arrives after the fragment has lost its activity is dropped.
            if (getActivity()!=null) {
                if (result != null && result.retCode == 0){
                    File cacheFile= CacheFiles.getFile(getContext(), "cache_main_schedule.tmp");
                    // Only a response with retCode 0 is cached, so the next loadData starts from
                    // the last good schedule.
                    FileUtil.writeFile(cacheFile.getAbsolutePath(), result.rawJson);

                    applySchedule(result);
                } else {
                    // A failure posts a SectionMap of null and leaves dayMangaMap as it was.
                    EventBus.getDefault().postSticky(new SectionMap(null));
                }
            }
        }
    }

    private class ScheduleTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.container: {
                    int index = (Integer)view.getTag();
                    // The tab tag is the pager index set in bind; SchedulePageChangeListener then
                    // scrolls the tabs and redraws them.
                    viewPager.setCurrentItem(index, true);
                }
            }
        }
    }

    private class ScheduleTabViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;
        private TextView dayText;
        private View selectedFlag;

        public ScheduleTabViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout)itemView.findViewById(R.id.container);
            container.setOnClickListener(tabClickListener);
            dayText = (TextView)itemView.findViewById(R.id.day);
            selectedFlag = itemView.findViewById(R.id.selected_flag);
        }

        public void bind(int index) {
            container.setTag(index);

            // Selection is read from the pager rather than stored, so notifyDataSetChanged is
            // enough to move the highlight.
            boolean isSelected = viewPager.getCurrentItem() == index;
            dayText.setText(weekNames.get(index));
            dayText.setSelected(isSelected);
            selectedFlag.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    private class ScheduleTabAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Fixed at 7 to match the pager and dayFragments, so weekNames must hold at least
            // seven entries.
            return 7;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            ((ScheduleTabViewHolder)holder).bind(pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            return new ScheduleTabViewHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_tab, parent, false));
        }
    }

    private class SchedulePagerAdapter extends FragmentPagerAdapter {
        public SchedulePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return weekNames.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Cached so the same instance is returned; FragmentPagerAdapter calls getItem only
            // when no fragment is already added for the position.
            if (dayFragments[position] == null) {
                int day = weekIds.get(position);
                Bundle args = new Bundle();
                args.putInt("index", position);
                args.putInt("day", day);
                FragmentDailyManga dailyManga = new FragmentDailyManga();
                dailyManga.setArguments(args);
                dayFragments[position] = dailyManga;
                // A new page starts with the parent's current visibility.
                dayFragments[position].onVisibilityChanged(getUserVisibleHint());
            }

            return dayFragments[position];
        }
    }

    private class SchedulePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Needs tabRecyclerView and tabAdapter from createContentView; both are null until it
            // has run.
            tabRecyclerView.smoothScrollToPosition(position);
            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    // Rebuilds the day labels at midnight so "yesterday"/"today" stay correct
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            initWeekLists();

            // The day pages keep the day id they were created with, so they are rebuilt for the
            // rotated lists.
            viewPager.setAdapter(null);
            // The removal is committed at once, not queued, so the new adapter cannot find the old
            // pages and calls getItem again with the rotated ids.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < dayFragments.length; i++) {
                if (dayFragments[i] != null) {
                    transaction.remove(dayFragments[i]);
                    dayFragments[i] = null;
                }
            }
            transaction.commitNowAllowingStateLoss();
            pagerAdapter = new SchedulePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Returns to index 1, which is today after the rotation.
            viewPager.setCurrentItem(1, false);
            tabAdapter.notifyDataSetChanged();

            // Re-arms the handler for the next boundary.
            scheduleRefresh();
        }
    };

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // Covers both pages created by getItem and pages the FragmentManager restores, so each
        // gets the callback, any day data already loaded, and its slot in dayFragments.
        if (childFragment instanceof FragmentDailyManga) {
            FragmentDailyManga dailyManga = (FragmentDailyManga)childFragment;
            dailyManga.setScheduleCallback(this);

            List<WeekdayComic> dayList = dayMangaMap.get(dailyManga.getDay());
            if (dayList != null) {
                dailyManga.appendData(dayList);
            }

            dayFragments[dailyManga.getIndex()] = dailyManga;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is re-created, so the bindings, the adapter and the
        // refresh timer are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
            ButterKnife.bind(this, rootView);

            pagerAdapter = new SchedulePagerAdapter(getChildFragmentManager());

            // Must run before setAdapter, because the adapter reads weekIds and weekNames.
            initWeekLists();

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1, false);
            // A limit of six offscreen pages keeps all seven day pages alive.
            viewPager.setOffscreenPageLimit(6);
            viewPager.addOnPageChangeListener(pageChangeListener);

            scheduleRefresh();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the pending refresh, which would otherwise act on the pager after destruction.
        handler.removeCallbacks(refreshRunnable);
        viewPager.clearOnPageChangeListeners();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Can be called before onCreateView, while viewPager is still null.
        if (viewPager != null) {
            int current = viewPager.getCurrentItem();
            if (dayFragments != null && dayFragments[current] != null) {
                dayFragments[current].onVisibilityChanged(visible);
            }
        }
    }

    @Override
    public void loadData() {
        // The cache is applied only while dataLoaded is false; the network fetch below starts on
        // every call.
        if (!dataLoaded) {
            File dataCacheFile = CacheFiles.getFile(getContext(), "cache_main_schedule.tmp");
            String dateCache= FileUtil.readText(dataCacheFile);

            if (!TextUtils.isEmpty(dateCache)){
                WeekdayResult schedule=WeekdayResult.parse(dateCache);
                applySchedule(schedule);
            }
        }
        new ScheduleLoadTask().executeOnThreadPool();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup root) {
        // Built once and reused; the page-change listener needs tabRecyclerView and tabAdapter.
        if (tabRootView == null) {
            tabRootView = inflater.inflate(R.layout.fragment_main_schedule_tab, root, false);
            tabRecyclerView = (RecyclerView) tabRootView.findViewById(R.id.recycler_view);
            CenterLayoutManager centerLayoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            tabRecyclerView.setLayoutManager(centerLayoutManager);
            tabAdapter = new ScheduleTabAdapter();
            tabRecyclerView.setAdapter(tabAdapter);
        }
        return tabRootView;
    }

    @Override
    public void onFirstVisible() {
        // Refreshes only the page now shown, and only if it has been created.
        int position = viewPager.getCurrentItem();
        if (dayFragments != null && dayFragments[position] != null) {
            dayFragments[position].scrollToTopAndRefresh();
        }
    }
}
