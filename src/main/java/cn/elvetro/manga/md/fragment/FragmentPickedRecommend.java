/*
 * Hosts one recommend list as a child fragment under a title bar whose look follows how far that
 * list has scrolled. The child reports its scroll through onPageChanged, which maps the offset to
 * a 0..1 progress. That progress sets the title bar background alpha, and crossing 0.5 switches
 * the title color, background and host tab theme. onCreateView picks the child once: game center,
 * V3 or V4. Visibility changes and first-visible reloads are forwarded to it. The gender switch
 * toggles a stored preference and posts an EmptyValue6 event over EventBus, which this fragment
 * also receives while registered between onCreate and onDestroy.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.R;

import app.support2.DocumentUtils;
import app.support2.ScreenUtil;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.md.fragment.recommend.FragmentRecommendMain;
import cn.elvetro.manga.md.fragment.recommend.FragmentRecommendV3;
import cn.elvetro.manga.md.fragment.recommend.FragmentRecommendV4;
import cn.elvetro.manga.md.model.values.EmptyValue6;
import cn.elvetro.manga.ui.BukaApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPickedRecommend extends FragmentMainPage implements PageChangeListener {

    private View rootView;

    private View titleBarView;
    private TextView titleTextView;
    ImageView switchButton;

    /**
     * Computed in onCreate and again when the title bar is first built, from the same check.
     */
    boolean useGameCenter;

    private View toolbarBackgroundView;
    /**
     * Kept in 0..1; 0.5 is the threshold both for the light theme and for shouldLoadOnResume.
     */
    private float scrollProgress;
    /**
     * Scroll offset in pixels at which progress reaches 1, computed once in onCreate.
     */
    private int scrollDistance;
    private FragmentRecommend.RecommendHost hostListener;
    private FragmentRecyclerView contentFragment;

    /**
     * Builds the title bar only on the first call, whether that comes from createContentView or
     * onCreateView, so both return the same view.
     */
    private void ensureTitleBar(LayoutInflater inflater, ViewGroup container) {
        if (titleBarView == null) {
            useGameCenter = BukaUtils.shouldShowGameTab(BukaApp.instance);
            titleBarView = inflater.inflate(2131493207, container, false);
            titleTextView = titleBarView.findViewById(R.id.title);
            // Chooses between three title strings: the game title when the game tab is shown,
            // otherwise one of two depending on whether the service is ready.
            titleTextView.setText(useGameCenter ? 2131690096 : BukaUtils.isServiceReady(BukaApp.instance) ? 2131690412 : 2131690415);

            switchButton = titleBarView.findViewById(2131297428);
            // init icon
            int gender = AppPrefs.getInstance().getUserGuideGender(inflater.getContext());
            // Gender 1 gets one icon, and every other stored value, including an unset one, gets
            // the other.
            switchButton.setImageResource(gender == 1 ? 2131231279 : 2131231278);
            switchButton.setOnClickListener(this::onSwitchClicked);
        }
    }

    private void updateSwitchIcon(int gender) {
        AppPrefs.getInstance().setUserGuideGender(getContext(), gender);
        switchButton.setImageResource(gender == 1 ? 2131231279 : 2131231278);
    }

    @Override
    public boolean shouldLoadOnResume() {
        return scrollProgress >= 0.5f;
    }

    public void onSwitchClicked(View view) {
        int value = AppPrefs.getInstance().getUserGuideGender(getContext());
        // Toggles 1 to 2; any other value, such as 0, becomes 1.
        int newValue = value == 1 ? 2 : 1;
        updateSwitchIcon(newValue);

        // The posted event also reaches onUserGuideFinishedEvent on this fragment, so a switch can
        // jump the list to the top.
        EventBus.getDefault().post(new EmptyValue6());
    }

    @Override
    public void onPageChanged(int position, int scrollYOffset) {
        boolean isChangeTheme = false;
        float oldProgress = scrollProgress;
        // Clamps the offset into a progress; with scrollDistance 1000, an offset of 300 gives 0.3,
        // 1200 gives 1.0 and -50 gives 0.
        if (scrollYOffset >= scrollDistance) {
            scrollProgress = 1.0f;
        } else if (scrollYOffset <= 0) {
            scrollProgress = 0.f;
        } else {
            scrollProgress = (0.f + scrollYOffset) / scrollDistance;
        }

        // Colors change only when progress crosses 0.5 in either direction, not on every scroll
        // event; e.g. 0.4 to 0.6 switches to light, and 0.6 to 0.7 changes nothing.
        if (oldProgress >= 0.5f && scrollProgress < 0.5f) {
            isChangeTheme = true;
        } else if (oldProgress < 0.5f && scrollProgress >= 0.5f) {
            isChangeTheme = true;
        }

        if (isChangeTheme) {
            boolean isLight = (scrollProgress >= 0.5f);
            int color = isLight ? 2131099952 : 2131099696;
            titleTextView.setTextColor(getResources().getColor(color));
            int bkg = isLight ? 2131230941 : 2131099697;
            toolbarBackgroundView.setBackgroundResource(bkg);

            if (hostListener != null) {
                hostListener.onTabThemeChanged(isLight);
            }
        }

        // Alpha is updated on every call; mutate() keeps the change off other drawables sharing
        // the same state. For example, progress 0.3 gives alpha 76.
        Drawable drawable = toolbarBackgroundView.getBackground();
        if (drawable != null) {
            drawable = drawable.mutate();
            int alpha = (int) (scrollProgress * 255);
            drawable.setAlpha(alpha);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context != null && context instanceof FragmentRecommend.RecommendHost) {
            hostListener = (FragmentRecommend.RecommendHost) context;
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        if (childFragment instanceof FragmentRecyclerView) {
            ((FragmentRecyclerView) childFragment).attachHost(this);
        }

        // A child that has arguments is taken as contentFragment here, so a child restored by the
        // fragment manager is known before onCreateView looks one up by tag.
        if (childFragment.getArguments() != null) {
            contentFragment = (FragmentRecyclerView) childFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarHeight = DocumentUtils.getStatusBarHeight(getContext());
        int actionMeasureHeight = getResources().getDimensionPixelSize(2131165489);
        // From KitKat on, the status bar height is added to the action bar height.
        int actionBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (statusBarHeight + actionMeasureHeight) : actionMeasureHeight;
        // Example: display height 1920 gives 1280, and with an action bar of 200 px the distance
        // is 1080.
        scrollDistance = (int) (ScreenUtil.getDisplayHeight(getContext()) / 1.5f) - actionBarHeight;
        EventBus.getDefault().register(this);
        useGameCenter = BukaUtils.shouldShowGameTab(BukaApp.instance);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and returned again on later calls, so the child fragment and
        // title bar are set up only once.
        if (rootView == null) {
            rootView = inflater.inflate(2131493062, container, false);
            ButterKnife.bind(this, rootView);

            ensureTitleBar(LayoutInflater.from(getContext()), null);

            toolbarBackgroundView = rootView.findViewById(2131297751);
            Drawable drawable = toolbarBackgroundView.getBackground();
            if (drawable != null) {
                drawable.setAlpha(0);
            }

            FragmentManager childFragmentManager = getChildFragmentManager();
            String tag = useGameCenter ? "fragmentRecommend" : "fragmentGame";
            if (contentFragment == null) {
                contentFragment = (FragmentRecyclerView) childFragmentManager.findFragmentByTag(tag);
                if (contentFragment == null) {
                    // With the game tab this creates a game center child; otherwise V3 when the
                    // service is ready, or else V4.
                    contentFragment = useGameCenter ? FragmentGameCenter.newInstance(0, this) :
                            BukaUtils.isServiceReady(getContext()) ? FragmentRecommendV3.newInstance(0, this) : FragmentRecommendV4.newInstance(0, this);
                }
            }

            // The add is skipped for a child that is already attached, e.g. one restored under
            // this tag.
            if (!contentFragment.isAdded()) {
                FragmentTransaction ft = childFragmentManager.beginTransaction();
                ft.add(2131297430, contentFragment, tag).commit();
            }

            if (switchButton != null) {
                // The switch is visible only without the game tab and with a V4 child.
                switchButton.setVisibility((useGameCenter || !(contentFragment instanceof FragmentRecommendV4)) ? View.GONE : View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserGuideFinishedEvent(EmptyValue6 event) {
        // Only a FragmentRecommendMain child reacts; it scrolls to top and the icon is refreshed
        // from the stored gender.
        if (!useGameCenter && contentFragment instanceof FragmentRecommendMain) {
            ((FragmentRecommendMain) contentFragment).jumpToTop();
            updateSwitchIcon(AppPrefs.getInstance().getUserGuideGender(getContext()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The child gets both the standard visibility hint and, if it implements
        // VisibilityListener, a direct callback.
        if (contentFragment != null) {
            contentFragment.setUserVisibleHint(isVisibleToUser);
        }

        if (contentFragment != null && contentFragment instanceof VisibilityListener) {
            ((VisibilityListener) contentFragment).onVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Returns the shared title bar as the page's content view.
        ensureTitleBar(inflater, container);
        return titleBarView;
    }

    @Override
    public void onFirstVisible() {
        if (contentFragment != null) {
            contentFragment.scrollToTopAndReload();
        }
    }
}
