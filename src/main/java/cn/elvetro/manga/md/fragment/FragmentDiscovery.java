/*
 * Hosts the three-page Discovery pager with a tab indicator and a floating add button.
 * DiscoveryPagerAdapter creates each page as a list fragment, with its position as type plus top
 * and bottom padding. The pages report scrolling back through ViewCallback, and onShown and
 * onHidden slide the button between its resting place and an offset below it. Tapping the current
 * tab scrolls its list to the top, double-tapping reloads it, and OneShot events on EventBus drive
 * an indicator dot on page 2. Listener registration in onCreate is undone in onDestroy, and the
 * selected tab and bottom height survive through saved state.
 */
package cn.elvetro.manga.md.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.md.dialog.DialogFragmentEdit;
import cn.elvetro.manga.md.model.values.OneShot;
import cn.elvetro.manga.md.widget.DiscoveryIndicateView;
import cn.elvetro.manga.md.widget.FragmentTagPagerAdapter;
import cn.elvetro.manga.md.widget.IndicateView;
import cn.elvetro.manga.md.widget.ViewCallback;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentDiscovery extends BukaBaseSupportFragment implements UserManager.LogoutListener, ViewCallback, ReportablePage {
    public static final String TAG = FragmentDiscovery.class.getSimpleName();
    /**
     * Add button; its translationY is animated, with 0 being its laid-out position.
     */
    ImageView floatingButton;
    /**
     * Added to bottomOffset to form the target of the move-out animation in onShown.
     */
    int slideDistance;
    private DiscoveryIndicateView indicateView;
    private ViewPager viewPager;
    /**
     * Top padding for every page, read from toolbar_padding_top in onCreate so the lists start
     * below the toolbar.
     */
    private int paddingTop;
    private DiscoveryPagerAdapter pagerAdapter;
    /**
     * Bottom margin of the button after bottomHeight is added, set in onViewCreated; for example,
     * a margin of 16 px with bottomHeight 0 gives 16.
     */
    private int bottomOffset;

    /**
     * Last animator started; it is null until the first onShown or onHidden, which makes that
     * first call animate.
     */
    private ObjectAnimator translationAnimator;
    /**
     * True after onShown moved the button out and false after onHidden brought it back; together
     * with the animator it filters repeated calls.
     */
    private boolean barShown;

    private View.OnClickListener addClickListener = new AddArticleClickListener();

    /**
     * Each call starts a new 200 ms animator toward an absolute translation, replacing the
     * reference to the previous one.
     */
    private void animateTranslationY(int target) {
        translationAnimator = ObjectAnimator.ofFloat(floatingButton, "translationY", target);
        translationAnimator.setDuration(200);
        translationAnimator.start();
    }

    @Override
    public void onShown() {
        // Skip while the button is already moved out or still moving
        if (translationAnimator == null || !barShown || (!translationAnimator.isRunning() && floatingButton.getTranslationY() == 0)) {
            // The target is the bottom offset plus slideDistance, so a positive translation moves
            // the button down by that many pixels.
            animateTranslationY(bottomOffset + slideDistance);
            barShown = true;
        }
    }

    @Override
    public void onHidden() {
        // Skip while the button is already back in place or still moving
        if (translationAnimator == null || barShown || (!translationAnimator.isRunning() && floatingButton.getTranslationY() > 0)) {
            animateTranslationY(0);
            barShown = false;
        }
    }

    @Override
    public void onLogout() {
        // Logging out returns the button to its resting place.
        onHidden();
    }

    @Override
    public String getReportName() {
        return TAG;
    }

    /**
     * Shows the article editor dialog, with an empty argument bundle, when the login is valid;
     * otherwise it starts the login screen.
     */
    private class AddArticleClickListener implements View.OnClickListener {
        AddArticleClickListener() {
        }

        @Override
        public void onClick(View v) {
            UserManager userManager = UserManager.getInstance();
            if(userManager.isLoginValid()) {
                Bundle extra = new Bundle();
                DialogFragmentEdit editor = new DialogFragmentEdit();
                editor.setArguments(extra);
                editor.show(getActivity().getSupportFragmentManager(), "edit_article_tag");
            } else {
                Intent intent = new Intent(getActivity(), ActivityUserLogin.class);
                getActivity().startActivity(intent);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Changing page always brings the button back, then keeps the new position for saved
            // state.
            onHidden();
            indicatePosition = position;
            // Selecting page 2 posts a consumed OneShot, which onEvent turns into hiding the dot
            // on cell 2.
            if(position == 2) {
                OneShot oneShot = new OneShot(false);
                oneShot.setConsumed(true);
                EventBus.getDefault().post(oneShot);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();

    /**
     * A tap on the tab that is already selected scrolls that page's list back to the top.
     */
    private class CellClickListener implements IndicateView.OnCellClickListener {
        CellClickListener() {
        }

        @Override
        public void onCellClick(int position) {
            if (position == viewPager.getCurrentItem()) {
                FragmentDiscoveryRecycler fragment = findPageFragment(FragmentDiscovery.this, position);
                if (fragment != null) {
                    // Nothing is scrolled when the page holds no items.
                    if(fragment.getDataCount()>0) {
                        RecyclerView recyclerView = fragment.recyclerView;
                        int first = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                        // Jump near the top first so the smooth scroll stays short
                        if (first >= 11) {
                            fragment.layoutManager.scrollToPosition(10);
                        }
                        fragment.layoutManager.smoothScrollToPosition(fragment.recyclerView, null, 0);
                    }
                }
            }
        }
    }

    private IndicateView.OnCellClickListener cellClickListener = new CellClickListener();

    /**
     * Double-tapping a tab shows the refresh spinner on that page and reloads it from the start;
     * nothing happens if the page fragment does not exist yet.
     */
    private class CellDoubleClickListener implements IndicateView.OnCellDoubleClickListener {
        CellDoubleClickListener() {
        }

        @Override
        public void onCellDoubleClick(int position) {
            FragmentDiscoveryRecycler page = findPageFragment(FragmentDiscovery.this, position);
            if (page != null) {
                page.setRefreshing(true);
                page.loadData(true);
            }
        }
    }

    private IndicateView.OnCellDoubleClickListener cellDoubleClickListener = new CellDoubleClickListener();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The tracker learns of the change before the fragment updates its own hint.
        this.visibilityTracker.onVisibilityChanged(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Creates the three pages; each page's position becomes its type, which picks that page's
     * server list and cache file.
     */
    private class DiscoveryPagerAdapter extends FragmentTagPagerAdapter {
        public DiscoveryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new FragmentDiscoveryRecycler();
                    break;
                case 1:
                    fragment = new FragmentDiscoveryRecycler();
                    break;
                // Position 2, and any unexpected position, builds the follow page.
                case 2:
                default:
                    fragment = new FragmentDiscoveryRecyclerFollow();
                    break;
            }
            // bottomHeight is passed as the page's bottom padding.
            fragment.setArguments(FragmentDiscoveryRecycler.getBundle(position, paddingTop, bottomHeight));
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private int bottomHeight = 0;
    private int indicatePosition = 0;

    /**
     * Notified of hint changes, onResume and onPause for this page.
     */
    private ViewDurationTracker visibilityTracker = new ViewDurationTracker(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both registrations are undone in onDestroy; EventBus requires the @Subscribe method
        // onEvent on this class for register to succeed.
        UserManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);

        paddingTop = getResources().getDimensionPixelSize(R.dimen.toolbar_padding_top);
        // Restores the selected tab and bottom height written by onSaveInstanceState; on first
        // creation both stay 0.
        if (savedInstanceState != null) {
            indicatePosition = savedInstanceState.getInt("save_indicate_cell_position");
            bottomHeight = savedInstanceState.getInt("save_bottom_height");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View toolbar = view.findViewById(R.id.toolbar);
        indicateView = (DiscoveryIndicateView) view.findViewById(R.id.indicateView);
        floatingButton = (ImageView) view.findViewById(R.id.fab);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_discovery);
        // A limit of 2 with 3 pages keeps every page alive once created, so findPageFragment can
        // reach pages that are off screen.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new DiscoveryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        indicateView.setViewPager(viewPager);

        String[] names = {getResources().getString(R.string.discovery_title0),
                getResources().getString(R.string.discovery_title1),
                getResources().getString(R.string.discovery_follow)
        };
        indicateView.setCellName(names);
        // Reselects the restored tab after recreation.
        indicateView.setDefaultChooseCell(indicatePosition);
        indicateView.setOnCellClickListener(cellClickListener);
        indicateView.setOnDoubleClickListener(cellDoubleClickListener);

        floatingButton.setColorFilter(getResources().getColor(R.color.white));
        // Raises the bottom margin by bottomHeight and keeps the sum in bottomOffset for the slide
        // animation.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatingButton.getLayoutParams();
        bottomOffset = params.bottomMargin + bottomHeight;
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomOffset);
        floatingButton.requestLayout();
        floatingButton.setOnClickListener(addClickListener);

        // Posted, so the runner executes on the UI thread after this method has returned.
        floatingButton.post(new MeasureHeightRunner(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putInt("save_indicate_cell_position", indicatePosition);
        outState.putInt("save_bottom_height", bottomHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UserManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        visibilityTracker.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        visibilityTracker.report();
    }

    @Subscribe
    public void onEvent(final OneShot event) {
        // Events can arrive after the fragment has left its activity; in that case nothing is
        // updated.
        if(isDetached()) {
            return;
        }
        // EventBus delivers to subscribers on the posting thread by default, so the view change is
        // moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A consumed event hides the dot on cell 2, and an unconsumed one shows it.
                if(event.isConsumed()) {
                    indicateView.setCellIndicateVisible(2, false);
                } else {
                    indicateView.setCellIndicateVisible(2, true);
                }
            }
        });
    }

    /**
     * Finds an existing page by the tag the adapter gave it, and returns null when that page has
     * not been created.
     */
    static FragmentDiscoveryRecycler findPageFragment(FragmentDiscovery from, int position) {
        Fragment fragment = from.getChildFragmentManager().findFragmentByTag(from.pagerAdapter.getTag(position));
        if (fragment != null) {
            return (FragmentDiscoveryRecycler) fragment;
        }
        return null;
    }

    @Override
    public boolean isShown() {
        // Visibility follows the user-visible hint set by the pager.
        return getUserVisibleHint();
    }
}
