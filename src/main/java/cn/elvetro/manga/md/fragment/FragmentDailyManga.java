/*
 * Shows the comic list for one schedule day, chosen by the "day" argument. Results reach it as a
 * SectionMap over EventBus or through appendData, and they are staged in pendingData.
 * flushPendingData copies them into displayedData only when this page and its parent are both
 * visible and the view exists, so hidden pages do not redraw. Pull-to-refresh and
 * scrollToTopAndRefresh ask the parent FragmentSchedule to reload, and the fragment then waits for
 * the next event.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.stat.event.MainScheduleEvent;
import app.support2.FileUtil;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.md.model.WeekdayComic;
import cn.elvetro.manga.md.model.values.SectionMap;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDailyManga extends BukaBaseSupportFragment implements VisibilityListener{
    public static final int DEFAULT_INDEX;
    private int day;
    private int index;
    private RecyclerView.Adapter adapter;
    /**
     * The callback is cast to FragmentSchedule when used, so only a FragmentSchedule should be
     * passed to setScheduleCallback.
     */
    private ScheduleCallback scheduleCallback;
    private View rootView;

    @BindView(2131297433)
    RecyclerView recyclerView;
    @BindView(2131297646)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The last posted spinner update, kept so that a newer call can cancel it before it runs.
     */
    private Runnable pendingRefresh;

    private boolean userVisible;

    private FragmentDurationTracker pageTracker;
    private DailyRefreshListener refreshListener;
    private boolean viewCreated;
    private boolean visibleHint;
    private LinearLayoutManager layoutManager;
    /**
     * Rows the adapter shows now; it changes only in flushPendingData.
     */
    List<WeekdayComic> displayedData;
    /**
     * Results waiting to be shown; they move to displayedData once every visibility condition
     * holds.
     */
    private List<WeekdayComic> pendingData;

    public interface ScheduleCallback {
    }

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Static so the refresh listener can call it; it does nothing when no callback is set or after
     * onDestroy has cleared it.
     */
    static void refreshParentSchedule(FragmentDailyManga fragment) {
        ScheduleCallback scheduleCallback = fragment.scheduleCallback;
        if (scheduleCallback != null) {
            ((FragmentSchedule) scheduleCallback).loadIfReady(true);
        }
    }

    public FragmentDailyManga() {
        this.pendingData = new ArrayList<>();
        this.displayedData = new ArrayList<>();
        this.adapter = new DailyAdapter();
        this.refreshListener = new DailyRefreshListener();
        this.visibleHint = false;
    }

    /**
     * Needs all four: this page visible to the user, a parent that exists and is visible, a
     * created view, and staged data. When any of them is missing the data stays in pendingData
     * until a later call. An empty pendingData never clears displayedData, so a day with no
     * results keeps its old rows.
     */
    private void flushPendingData() {
        Fragment parentFragment = getParentFragment();
        if (this.userVisible && parentFragment != null && parentFragment.getUserVisibleHint() && this.viewCreated && (!this.pendingData.isEmpty())) {
            this.displayedData.clear();
            if (this.pendingData != null && !this.pendingData.isEmpty()) {
                this.displayedData.addAll(this.pendingData);
                this.adapter.notifyDataSetChanged();
                this.pendingData.clear();
            }
        }
    }

    public void scrollToTopAndRefresh() {
        //滚动到页面顶部
        FileUtil.scrollToTop(this.recyclerView, this.layoutManager);
        setRefreshing(true);

        // The spinner is turned off later by onScheduleResultEvent when the parent's result
        // arrives.
        if (this.scheduleCallback != null) {
            ((FragmentSchedule) this.scheduleCallback).loadIfReady(true);
        }
    }

    public void setScheduleCallback(ScheduleCallback callback) {
        this.scheduleCallback = callback;
    }

    class ItemHolder extends MangaBaseHolder {
        @BindView(2131296627)
        TextView desc;
        @BindView(R.id.image)
        SimpleDraweeView image;
        @BindView(2131296978)
        LinearLayout layout;
        @BindView(com.huawei.android.hms.base.R.id.name)
        TextView name;
        @BindView(2131298062)
        TextView update;

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        //在这个里面将页面对应上数据并显示
        @Override
        public void bind(int index) {
            // index is the adapter position, so displayedData must not change between notify and
            // bind.
            WeekdayComic weekdayComic = displayedData.get(index);
            layout.setTag(index);
            image.setImageURI(weekdayComic.pic);
            // When either size is 0 the aspect ratio falls back to 2.0; otherwise it is width over
            // height. For example, 400x300 gives about 1.33.
            if (weekdayComic.picWidth == 0 || weekdayComic.picHeight == 0) {
                image.setAspectRatio(2.0F);
            } else {
                image.setAspectRatio(((float) (weekdayComic.picWidth * 1)) / ((float)weekdayComic.picHeight));
            }
            name.setText(weekdayComic.title);
            update.setText(getString(2131690267, weekdayComic.lastUpdate));
            if (TextUtils.isEmpty(weekdayComic.subtitle)) {
                // An empty subtitle removes the line with GONE, so the row shrinks instead of
                // leaving a blank gap.
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(weekdayComic.subtitle);
            }
        }

        // 打开漫画详情并上报统计
        @OnClick(2131296978)
        void onClickLayout(LinearLayout view) {
            // The position comes from the tag set in bind, and it is read against the same
            // displayedData list.
            int position = (Integer) view.getTag();
            WeekdayComic weekdayComic = displayedData.get(position);
            ActivityMangaDetail.start(getContext(), weekdayComic.mid, 56, null);
            new MainScheduleEvent(weekdayComic.day, weekdayComic.mid).send();
        }

    }

    public void setRefreshing(final boolean isRefreshing) {
        if (swipeRefreshLayout != null) {
            // Removes the previous update if it has not run yet, so only the latest requested
            // state is applied.
            if (pendingRefresh != null) {
                this.swipeRefreshLayout.removeCallbacks(this.pendingRefresh);
            }
            pendingRefresh = new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            };
            // Posting waits until the view's queue runs, so the state is set even when this is
            // called before layout.
            swipeRefreshLayout.post(pendingRefresh);
        }
    }

    /**
     * Adds to what is already staged rather than replacing it, then tries to show it at once.
     */
    public void appendData(List<WeekdayComic> list) {
        this.pendingData.addAll(list);
        flushPendingData();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        this.visibleHint = isVisible;
        if (this.pageTracker != null) {
            // The tracker counts time only while this page is visible.
            this.pageTracker.setEnabled(this.visibleHint);
        }
        flushPendingData();
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            FileUtil.refreshScrollFix(recyclerView2);
        }
    }

    private class DailyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private DailyRefreshListener() {
        }

        @Override
        public void onRefresh() {
            // Goes through the static helper, so the reload depends on scheduleCallback being set.
            refreshParentSchedule(FragmentDailyManga.this);
        }
    }

    /**
     * Base holder whose bind does nothing; ItemHolder overrides it to fill a row.
     */
    private class MangaBaseHolder extends RecyclerView.ViewHolder {
        public MangaBaseHolder(View view) {
            super(view);
        }

        public void bind(int index) {
        }
    }

    private class DailyAdapter extends RecyclerView.Adapter {
        private DailyAdapter() {
        }

        @Override
        public MangaBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, so viewType is ignored and every holder is an
            // ItemHolder.
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(2131493163, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((MangaBaseHolder) viewHolder).bind(position);
        }

        @Override
        public int getItemCount() {
            return displayedData.size();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With no arguments, index and day stay 0, so the tracker label becomes "schedule_0".
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.index = arguments.getInt("index");
            this.day = arguments.getInt("day");
        }
        // The tracker label includes the day; for example, day 3 gives "schedule_3".
        this.pageTracker = new FragmentDurationTracker(this, "schedule_" + this.day);
        this.pageTracker.setEnabled(this.visibleHint);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so SectionMap events arrive even while
        // the view is detached and are staged until they can be shown.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // The view is inflated and bound once; later calls return the cached rootView.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(2131493043, container, false);
            ButterKnife.bind(this, this.rootView);
            this.recyclerView.setAdapter(this.adapter);
            this.layoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.swipeRefreshLayout.setOnRefreshListener(this.refreshListener);
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback stops later refreshes from reaching the parent after destruction.
        this.scheduleCallback = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pageTracker.reportIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.pageTracker.startIfVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScheduleResultEvent(SectionMap sectionMap) {
        // Runs on the main thread, and turns off the spinner even when the event carries no data.
        setRefreshing(false);
        if (sectionMap != null) {
            SparseArray<List<WeekdayComic>> sparseArray = sectionMap.sections;
            if (sparseArray != null) {
                // Only the list for this page's day is taken from the map. A missing list empties
                // the staged data, but the flush below then keeps the current rows.
                List<WeekdayComic> list = sparseArray.get(this.day);
                this.pendingData.clear();
                if (list != null) {
                    this.pendingData.addAll(list);
                }
                flushPendingData();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // From here on, flushPendingData can move staged data into the adapter.
        this.viewCreated = true;
        flushPendingData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (this.pageTracker != null) {
            this.pageTracker.onVisibilityChanged(isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so that flushPendingData can check it; the flush right after shows any data that
        // was waiting while the page was hidden.
        this.userVisible = isVisibleToUser;
        flushPendingData();
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            FileUtil.refreshScrollFix(recyclerView2);
        }
    }

    public int getDay() {
        return this.day;
    }

    public int getIndex() {
        return this.index;
    }
}
