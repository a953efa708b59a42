/*
 * Hosts a tab strip and a ViewPager of one or two child fragments, and fades a toolbar background
 * by how far the current child has scrolled. onPageChanged turns a page's scrolled height into an
 * alpha stored per page in pageAlphas. When that alpha crosses 0.5, updateTabColors restyles the
 * tabs, indicator and toolbar and tells the RecommendHost. The header holding the tabs and theme
 * toggle is inflated once by ensureHeaderView and shared by createContentView and onCreateView, so
 * it exists before the tabs are built. onCreate must run first: it fixes tabCount, sizes
 * pageAlphas and registers with EventBus until onDestroy.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.elvetro.common.widget.UnderlinePageIndicator;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.md.R;
import cn.elvetro.manga.md.fragment.recommend.FragmentRecommendMain;
import cn.elvetro.manga.md.fragment.recommend.FragmentRecommendV3;
import cn.elvetro.manga.md.fragment.recommend.FragmentRecommendV4;
import cn.elvetro.manga.md.model.values.EmptyValue6;
import cn.elvetro.manga.ui.BukaApp;

import app.support2.DocumentUtils;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentRecommend extends FragmentMainPage
    implements PageChangeListener
{
    /**
     * Number of pages and tabs, 1 or 2. It is set in onCreate before pageAlphas, the tab loop and
     * the adapter count read it.
     */
    public int tabCount = 2;
    /**
     * These two and themeToggleButton are looked up by ensureHeaderView in the header layout, not
     * bound by ButterKnife, so they stay null until it runs.
     */
    LinearLayout tabContainer;
    UnderlinePageIndicator tabIndicator;
    /**
     * The only ButterKnife binding, found in the fragment_recommend_v2 layout by ButterKnife.bind
     * in onCreateView.
     */
    @BindView(R.id.pager)
    ViewPager viewPager;

    ImageView themeToggleButton;

    /**
     * Inflated on the first onCreateView and returned again by later calls, so the tabs are built
     * once per fragment instance.
     */
    private View headerView;
    /**
     * Holds the tabs and the theme toggle. It is created once by ensureHeaderView and returned by
     * createContentView.
     */
    private View cachedHeaderView;
    /**
     * Its drawable alpha follows the current page's entry in pageAlphas, and updateTabColors swaps
     * its background resource.
     */
    private View toolbarBackgroundView;

    /**
     * Index of the highlighted tab. onPageSelected reads it to clear the old tab before
     * overwriting it.
     */
    private int selectedPage = 0;
    /**
     * Child fragments by page index. They are filled by the adapter, or by onAttachFragment from
     * the recommend_child_index argument.
     */
    private Fragment[] pageFragments = new Fragment[2];

    /**
     * Scroll height at which a page's alpha reaches 1.
     */
    private int pageHeightLimit;
    // Toolbar background alpha per page, from 0 to 1
    private float pageAlphas[];

    private TabClickListener tabClickListener
        =new TabClickListener();

    /**
     * Set only when the attaching context implements RecommendHost; otherwise updateTabColors
     * skips the callback.
     */
    private RecommendHost hostListener;
    /**
     * When true, page 1 is a FragmentGameCenter and its tab reads activity.
     */
    boolean hideGameTab;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof test already rejects null, and any other context leaves hostListener
        // null.
        if(null!=context && context instanceof RecommendHost){
            hostListener=(RecommendHost)context;
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Passes this fragment, as a PageChangeListener, to the two child types that accept one.
        if(childFragment instanceof FragmentRecommendMain){
            ((FragmentRecommendMain)childFragment).attachHost(this);
        }else if(childFragment instanceof FragmentGameCenter){
            ((FragmentGameCenter)childFragment).attachHost(this);
        }
        Bundle args=childFragment.getArguments();
        if(null!=args){
            int index=args.getInt("recommend_child_index",-1);
            // Only indices 0 and 1 fit pageFragments. A missing argument gives -1, so that child
            // is not recorded.
            if(index>=0 && index<=1){
                pageFragments[index]=childFragment;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second tab is dropped only when the channel check reports no game and the
        // show_game_tab preference, default false, is off.
        if(ChannelHelper.isNoGame() && !PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_game_tab",false)){
            tabCount = 1;
        }else{
            tabCount = 2;
        }

        int pageOffset=0;
        int statusBarHeight= DocumentUtils.getStatusBarHeight(getContext());
        Resources resources=getResources();
        int actionBarHeight=resources.getDimensionPixelSize(R.dimen.desired_height_48dp);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            pageOffset=actionBarHeight+statusBarHeight;
        }else{
            pageOffset=actionBarHeight;
        }
        // Example: a 1080 px wide display, a 144 px action bar and a 72 px status bar give
        // 1080/1.5 = 720, minus 216, so alpha reaches 1 at 504 px. If the result is zero or
        // negative, onPageChanged never reaches its division.
        pageHeightLimit =(int)(ScreenUtil.getDisplayWidth(getContext())/1.5f)-pageOffset;
        // One alpha per page, each starting at 0.
        pageAlphas=new float[tabCount];
        // Delivers EmptyValue6 events to onUserGuideFinishedEvent.
        EventBus.getDefault().register(this);
        hideGameTab=!BukaUtils.shouldShowGameTab(BukaApp.instance);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(null==headerView){
            headerView=inflater.inflate(R.layout.fragment_recommend_v2,container,false);
            // This binds only viewPager. The tab views live in the header layout, which
            // ensureHeaderView inflates next with no parent.
            ButterKnife.bind(this,headerView);

            // Must come before the loop, which uses tabContainer. It does nothing if
            // createContentView already built the header.
            ensureHeaderView(LayoutInflater.from(getContext()),null);
            for(int i=0;i<tabCount;i++){
                View tabView=LayoutInflater.from(getContext())
                    .inflate(R.layout.item_tab_main_page,tabContainer,false);
                // TabClickListener reads this index back as an Integer.
                tabView.setTag(i);
                tabView.setOnClickListener(tabClickListener);

                if(selectedPage==i) tabView.setSelected(true);

                TextView textView=(TextView) tabView.findViewById(R.id.name);
                if(i==0){
                    // Tabs 0 and 1 pick opposite labels from the service-ready check. Tab 0 reads
                    // recommend when the check passes, and tab 1 reads main_tab_recommend.
                    textView.setText(BukaUtils.isServiceReady(BukaApp.instance)?R.string.recommend:R.string.main_tab_recommend);
                }else if(i==1){
                    textView.setText(hideGameTab?R.string.activity:(BukaUtils.isServiceReady(getContext())?R.string.main_tab_recommend:R.string.recommend));
                }

                tabContainer.addView(tabView);
            }

            // The pager asks getItem for its pages, which for page 0 also sets the theme toggle's
            // visibility.
            viewPager.setAdapter(new RecommendPagerAdapter(getChildFragmentManager()));
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setCurrentItem(selectedPage);
            tabIndicator.setOnPageChangeListener(new TabPageChangeListener());


            toolbarBackgroundView=headerView.findViewById(R.id.toolbarBg);
            // Each click flips the stored value and posts EmptyValue6, which this fragment's own
            // subscriber also receives.
            themeToggleButton.setOnClickListener(this::onThemeToggleClicked);
        }
        return headerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean shouldLoadOnResume() {
        // Loads on resume only while the current page's alpha is at least 0.5.
        return pageAlphas[viewPager.getCurrentItem()]>=0.5f;
    }

    public void onThemeToggleClicked(View v){
        int genderValue = AppPrefs.getInstance()
                .getUserGuideGender(getContext());

        // 1 becomes 2, and any other stored value becomes 1.
        genderValue = genderValue == 1 ? 2: 1;

        // Saving before posting lets subscribers that read the preference see the new value.
        applyThemeMode(genderValue);

        EventBus.getDefault()
                .post(new EmptyValue6());
    }

    private void applyThemeMode(int genderValue){

        AppPrefs.getInstance().setUserGuideGender(getContext(),genderValue);

        // A value of 1 shows btn_theme_light; any other value shows btn_theme_dark.
        themeToggleButton.setImageResource(genderValue == 1? R.drawable.btn_theme_light : R.drawable.btn_theme_dark);
    }

    /**
     * Serves pages from pageFragments and creates a page only when its slot is empty.
     */
    private class RecommendPagerAdapter extends FragmentPagerAdapter{
        public RecommendPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            if(null==pageFragments[position]){
                if(position==0){
                    // Page 0 is V4 when the service-ready check passes and V3 otherwise. The theme
                    // toggle is visible only for V4.
                    pageFragments[position]= BukaUtils.isServiceReady(getContext())?
                            FragmentRecommendV4.newInstance(position,FragmentRecommend.this)
                            :
                            FragmentRecommendV3.newInstance(position,FragmentRecommend.this);

                    themeToggleButton.setVisibility(pageFragments[position] instanceof FragmentRecommendV4? View.VISIBLE : View.GONE);
                }else if(position==1){
                    // Page 1 is the game center when hideGameTab is set. Otherwise it takes the
                    // version opposite to page 0: V3 when the check passes, V4 when it fails.
                    pageFragments[position]= hideGameTab ? FragmentGameCenter.newInstance(position,FragmentRecommend.this) : (BukaUtils.isServiceReady(getContext())?FragmentRecommendV3.newInstance(position,FragmentRecommend.this)
                        :
                            FragmentRecommendV4.newInstance(position,FragmentRecommend.this));
                }
                ((VisibilityListener)pageFragments[position]).onVisibilityChanged(getUserVisibleHint());
            }

            return pageFragments[position];
        }
    }

    private class TabClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag set in onCreateView is an Integer, unboxed here.
            int selectIndex=(int)v.getTag();
            if(selectIndex!=viewPager.getCurrentItem()){
                viewPager.setCurrentItem(selectIndex,true);
            }
            // This runs even when the tapped tab is already current.
            themeToggleButton.setVisibility(pageFragments[selectIndex] instanceof FragmentRecommendV4? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks one of two styles by whether the current page's alpha is at least 0.5. Light uses
     * white_selector, white_indicator and shadow_bottom; the other uses white, yellow and
     * submit_btn.
     */
    private void updateTabColors(){
        int currentPage=viewPager.getCurrentItem();
        float currAlpha=pageAlphas[currentPage];
        boolean isLight=currAlpha >= 0.5f;
        View currView;
        for(int i=0;i<tabContainer.getChildCount();i++){
            currView=tabContainer.getChildAt(i);
            // Only direct TextView children of tabContainer are recolored.
            if(currView instanceof TextView){
                if(isLight){
                    ((TextView) currView).setTextColor(getResources().getColorStateList(R.color.white_selector));
                }else{
                    ((TextView) currView).setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
        tabIndicator.setSelectedColor(getResources().getColor(isLight?R.color.white_indicator:R.color.yellow));
        toolbarBackgroundView.setBackgroundResource(isLight?R.drawable.shadow_bottom:R.color.submit_btn);
        if(hostListener!=null){
            hostListener.onTabThemeChanged(isLight);
        }
    }

    @Override
    public void onPageChanged(int pageId, int currentHeight) {
        float oldAlpha=pageAlphas[pageId];
        // Map the scrolled height onto an alpha between 0 and 1
        if(currentHeight>= pageHeightLimit){
            pageAlphas[pageId] = 1f;
        }else if(currentHeight<=0){
            pageAlphas[pageId] = 0f;
        }else{
            // Example: with a limit of 504, a height of 252 gives 0.5 and 126 gives 0.25.
            pageAlphas[pageId]=currentHeight*1.0f/ pageHeightLimit;
        }

        // Recolor the tabs only when the alpha crosses 0.5
        float newAlpha=pageAlphas[pageId];
        if(((oldAlpha>=0.5f&&newAlpha<0.5f)
                ||(oldAlpha<0.5f&&newAlpha>=0.5f))){
            updateTabColors();
        }

        // The drawable takes the current page's alpha, not pageId's, so a report from an
        // off-screen page only updates its stored value.
        Drawable bgDrawable=toolbarBackgroundView.getBackground();
        if(null!=bgDrawable){
            // mutate() stops this alpha from reaching other drawables that share the same state.
            // An alpha of 1 maps to 255.
            bgDrawable.mutate().setAlpha((int)(255*pageAlphas[viewPager.getCurrentItem()]));
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Interpolate the toolbar background alpha between the two pages
            if(position+1<tabCount){
                // With a single tab there is no next page and nothing changes. Example: alphas 0.2
                // and 1.0 at offset 0.5 give 0.2 + 0.8 × 0.5 = 0.6, drawn as 153.
                float targetAlpha=(pageAlphas[position+1]-pageAlphas[position])*positionOffset+pageAlphas[position];
                Drawable bgDrawable=toolbarBackgroundView.getBackground();
                if(null!=bgDrawable){
                    bgDrawable.setAlpha((int)(targetAlpha*255));
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabContainer.getChildAt(position).setSelected(true);

            tabContainer.getChildAt(selectedPage).setSelected(false);

            // Assigned only after the old tab is cleared, because that step reads the previous
            // index.
            selectedPage=position;

            // The style follows the newly selected page's stored alpha at once.
            updateTabColors();

            themeToggleButton.setVisibility(pageFragments[position] instanceof FragmentRecommendV4? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Whichever of this method and onCreateView runs first inflates the header; the other
        // reuses it.
        ensureHeaderView(inflater,container);
        return cachedHeaderView;
    }

    private void ensureHeaderView(LayoutInflater inflater, ViewGroup container){
        if(null==cachedHeaderView){
            cachedHeaderView=inflater.inflate(R.layout.header_recommend_v2,container,false);
            tabContainer=(LinearLayout)cachedHeaderView.findViewById(R.id.tabContainer);
            tabIndicator=(UnderlinePageIndicator)cachedHeaderView.findViewById(R.id.tabIndicator);
            themeToggleButton=(ImageView)cachedHeaderView.findViewById(R.id.themeToggleButton);

            // The toggle icon starts from the stored value, using the same 1-is-light rule as
            // applyThemeMode.
            int genderValue = AppPrefs.getInstance()
                    .getUserGuideGender(inflater.getContext());

            themeToggleButton.setImageResource(genderValue == 1? R.drawable.btn_theme_light : R.drawable.btn_theme_dark);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Does nothing until onCreateView has bound viewPager. Only the current child is told of
        // the change.
        if(viewPager!=null){
            int currentIndex=viewPager.getCurrentItem();
            if(pageFragments!=null && pageFragments[currentIndex]!=null
                && pageFragments[currentIndex] instanceof VisibilityListener){
                ((VisibilityListener)pageFragments[currentIndex]).onVisibilityChanged(isVisibleToUser);
            }
        }
    }

    @Override
    public void onFirstVisible() {
        // viewPager must already be bound here. Only the two child types with onPageShown are
        // notified.
        int currentIndex=viewPager.getCurrentItem();
        if(pageFragments!=null && pageFragments[currentIndex]!=null){
            Fragment fragment=pageFragments[currentIndex];
            if(fragment instanceof FragmentRecommendMain){
                ((FragmentRecommendMain)fragment).onPageShown();
            }else if(fragment instanceof FragmentGameCenter){
                ((FragmentGameCenter)fragment).onPageShown();
            }
        }
    }

    /**
     * Runs on the main thread for every EmptyValue6, including the one posted by
     * onThemeToggleClicked. Each FragmentRecommendMain child jumps to top, and the icon is
     * refreshed from the stored value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserGuideFinishedEvent(EmptyValue6 value){

        for(int fragment= 0; fragment < tabCount; fragment++){
            if(pageFragments[fragment] instanceof FragmentRecommendMain){
                ((FragmentRecommendMain) pageFragments[fragment]).jumpToTop();

                applyThemeMode(AppPrefs.getInstance().getUserGuideGender(getContext()));
            }
        }
    }

    /**
     * Implemented by the attaching context to learn which tab style updateTabColors applied.
     */
    public interface RecommendHost{
        void onTabThemeChanged(boolean light);
    }
}
