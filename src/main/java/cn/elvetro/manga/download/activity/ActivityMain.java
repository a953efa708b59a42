/*
 * Runs the app's home screen: a four-tab ViewPager whose pages are FragmentMainPage fragments, a
 * bottom tab bar, a side drawer and a serialized dialog queue. The adapter's getItem creates or
 * finds each page fragment and calls getTabView, which asks the page for a content view and stacks
 * it in panelContainer. MainPageChangeListener cross-fades those stacked panels as the pager
 * scrolls and keeps the tab icons and status bar style in step with the current page. onCreate
 * binds ServiceMain, and the services handed back in MainServiceConnection are what the back-press
 * exit logic checks and stops. Dialogs from clipboard, system-message and other sources go through
 * showDialog, which holds them while the new-user guide is showing.
 */
package cn.elvetro.manga.download.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.badge.BadgeCounter;
import app.manga.common.feature.pager.TagPagerAdapter;
import app.push.PushRegistry;
import app.stat.event.RecommendedGamesEvent;
import app.stat.event.SystemNoticeEvent;
import app.support2.ThreadPoolTask;
import app.support2.UserInfoLoader;
import app.support2.DebugLog;
import app.util.BukaUtils;
import cn.elvetro.common.widget.UnderlinePageIndicator;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.OfflineChapterChecker;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.db.sys_msg.SystemMessage;
import cn.elvetro.manga.md.dialog.SplashDialog;
import cn.elvetro.manga.md.fragment.FragmentCategoryGrid;
import cn.elvetro.manga.md.fragment.FragmentFavorite;
import cn.elvetro.manga.md.fragment.FragmentMainDrawer;
import cn.elvetro.manga.md.fragment.FragmentMainPage;
import cn.elvetro.manga.md.fragment.FragmentPickedRecommend;
import cn.elvetro.manga.md.fragment.FragmentRecommend;
import cn.elvetro.manga.md.fragment.FragmentUserGuide;
import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import cn.elvetro.manga.md.model.values.EmptyValue;
import cn.elvetro.manga.md.model.values.Flagged;
import cn.elvetro.manga.md.model.values.ItemHolder;
import cn.elvetro.manga.md.model.values.Toggle;
import cn.elvetro.manga.md.model.values.UserGuideDestroyEvent;
import cn.elvetro.manga.md.widget.NoScrollViewPager;
import cn.elvetro.manga.service.AdCleaner;
import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.CacheCleaner;
import cn.elvetro.manga.service.DownloadManager;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceModule;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.service.ServiceModule;
import cn.elvetro.manga.ui.BukaBaseFragmentActivity;
import cn.elvetro.manga.ui.UpdateChecker;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用主界面，实现了应用的首页导航
 */
public class ActivityMain extends BukaBaseFragmentActivity implements
        View.OnClickListener,
        FragmentRecommend.RecommendHost {
    public static final int DEFAULT_TAB_INDEX = 0;

    /** 下载服务 */
    private DownloadService serviceHandle = null;
    /**
     * Set by the first back press when no download is running; a second press while it is still
     * true calls exitApp, and a MainResetFlagTask is scheduled 2000 ms after the first press.
     */
    boolean backPressedOnce = false;
    /**
     * Notify service from the binder, cast to AppDownloadService in onBackPressed and exitApp;
     * null until the service connects and again after disconnect or destroy.
     */
    private ServiceModule downloadService = null;
    /**
     * Update service from the binder, cast to AdCleaner on connect; cleared together with the
     * other service references.
     */
    private ServiceModule serviceController = null;
    private UpdateChecker promoManager = null;
    /**
     * Created on the first account check that passes its time test and reused for later refreshes.
     */
    private UserInfoLoader accountChecker;
    /**
     * Incremented on every onResume so only the first resume after creation forces an account
     * refresh.
     */
    private int resumeCount = 0;
    /**
     * First-in, first-out holding area for dialogs waiting their turn; showDialog moves one at a
     * time into currentDialog.
     */
    private Queue<Dialog> dialogQueue = new LinkedList<>();
    /**
     * The dialog now on screen; while non-null no further dialog is taken from the queue, and its
     * dismiss listener resets it to null.
     */
    private Dialog currentDialog = null;
    /**
     * True from the moment onCreate adds the guide fragment until the guide destroy event; while
     * true showDialog only queues.
     */
    private boolean guideShowing;


    // ================================== 界面元素声明 ===========================

    private int[] unselectedIcons = new int[]{
        R.drawable.atab_recommend, R.drawable.atab_category, R.drawable.atab_history,
        R.drawable.atab_favorite
    };
    /**
     * Parallel to unselectedIcons by tab index; index 0 of both arrays is swapped for the game
     * icons in onCreate when the game tab applies.
     */
    private int[] selectedIcons = new int[]{
            R.drawable.atab_recommend_on, R.drawable.atab_category_on, R.drawable.atab_history_on,
            R.drawable.atab_favorite_on
    };

    private DrawerLayout drawerLayout;
    private NoScrollViewPager viewPager;
    private FragmentMainDrawer drawerFragment;
    private LinearLayout tabContainer;
    private FrameLayout panelContainer;
    /**
     * Index of the tab whose icon currently shows the selected state; switchTabIcon reads it as
     * the previous tab, so it must be updated only after that call.
     */
    private int currentTab = 0;
    /**
     * One shared listener for all four tab items; it reads the tab index from the clicked view's
     * tag.
     */
    private View.OnClickListener tabClickListener = new TabClickListener();
    /**
     * Kept as a field so the same instance can be removed from UserManager in onDestroy.
     */
    private AccountChangeListener accountListener = new AccountChangeListener();

    /**
     * Content views per tab created lazily by getTabView; all live in panelContainer at once and
     * are shown or hidden by alpha and visibility.
     */
    private View[] tabPanels = new View[4];
    private ImageView[] tabIcons = new ImageView[4];
    private ImageView actionButton;
    /**
     * Page fragments by position, filled by getItem or by the tag lookup in onCreate; a slot stays
     * null until the page is created.
     */
    private FragmentMainPage[] pages = new FragmentMainPage[4];
    private MainPagerAdapter pagerAdapter;

    // 侧边栏用户信息
    private View headerView;
    private SimpleDraweeView avatarView;
    private View badgeView;
    private ImageView menuButton;

    /**
     * Non-null once onCreate has bound ServiceMain; onDestroy uses it to decide whether to unbind.
     */
    private MainServiceConnection serviceConnection;

    /**
     * Builds the tab bar, pager, drawer and header, may add the user guide, restores page
     * fragments, binds the main service, shows any startup prompts and registers for events; each
     * step needs the views assigned before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFitEnabled(true);
        applyStatusBarStyle(true);
        setContentView(R.layout.activity_main);

        // Done before the tab loop so the tab items are built with the game icons in slot 0.
        if (BukaUtils.shouldShowGameTab(this)) {
            unselectedIcons[0] = R.drawable.atab_game;
            selectedIcons[0] = R.drawable.atab_game_on;
        }

        // Default start tab is 1; the "startPage" preference value "2" or a true "swtofav" extra
        // selects tab 3, for example startPage "2" gives currentTab 3, any other value keeps 1.
        currentTab = 1;
        String panel = PreferenceManager.getDefaultSharedPreferences(this).getString("startPage", "1");
        boolean intentShowFavorite = getIntent().getBooleanExtra("swtofav", false);
        if (panel.equals("2") || intentShowFavorite) {
            currentTab = 3;
        }

        // Created before the tab loop because getTabItem inflates the tab item layouts.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        drawerFragment = (FragmentMainDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);

        // 底部Tab切换
        actionButton = (ImageView) findViewById(R.id.action);
        actionButton.setOnClickListener(this);

        menuButton = (ImageView) findViewById(R.id.menu_icon);

        panelContainer = (FrameLayout) findViewById(R.id.panel_container);
        tabContainer = (LinearLayout) findViewById(R.id.tab_selector);
        // Builds one tab item per page; only the item matching currentTab starts with the selected
        // icon.
        for (int i = 0; i < 4; i++) {
            View tabItem = pagerAdapter.getTabItem(i, tabContainer);
            tabIcons[i] = (ImageView) tabItem.findViewById(R.id.icon);
            tabIcons[i].setImageResource(i == currentTab ? selectedIcons[i] : unselectedIcons[i]);
            // Tab 0 gets the "hot" icon until page 0 has been visited once, which clears
            // "is_showed" in onPageSelected. This only applies when the game tab is replacing
            // tab 0.
            if (i == 0
                    && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_showed", true)
                    && BukaUtils.shouldShowGameTab(getApplicationContext())) {
                tabIcons[0].setImageResource(R.drawable.atab_game_hot);
            }
            RelativeLayout rlTabItem = (RelativeLayout) tabItem.findViewById(R.id.rl_tab_item);
            // The index stored as tag is what TabClickListener casts back to an Integer to pick
            // the page.
            rlTabItem.setTag(i);
            rlTabItem.setOnClickListener(tabClickListener);
            // Because getTabItem inflates against the LinearLayout without attaching, the params
            // are LinearLayout params; weight 1 on all four splits the bar evenly.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabItem.getLayoutParams();
            params.weight = 1f;
            tabContainer.addView(tabItem);
        }

        // 主界面容器
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        // 底部导航条
        UnderlinePageIndicator pageIndicator = (UnderlinePageIndicator) findViewById(R.id.nav_indicator);
        // The listener is set on the indicator rather than the pager, so MainPageChangeListener
        // receives the pager's callbacks through it.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new MainPageChangeListener());
        viewPager.setCurrentItem(currentTab);
        // With four pages, a limit of 3 keeps every page fragment alive once created, so their
        // panels in tabPanels stay valid.
        viewPager.setOffscreenPageLimit(3);

        // 侧边栏
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerStateListener());
        drawerLayout.closeDrawers();

        // 头像区域
        headerView = findViewById(R.id.header);
        // avatarView and badgeView must be assigned before updateAvatar and updateMessageBadge run
        // below.
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        badgeView = findViewById(R.id.menu_badge);

        updateAvatar();
        updateMessageBadge();

        findViewById(R.id.menu).setOnClickListener(this);

        // 判断是否需要打开新手入门界面
        FragmentManager fm = getSupportFragmentManager();
        // The guide is added only if no guide fragment already exists (for example after
        // recreation), it has never been shown, the user is not logged in and the local history
        // count is zero.
        final FragmentUserGuide guideFragment = (FragmentUserGuide) fm.findFragmentByTag(FragmentUserGuide.TAG);
        MangaLocalList favList = new MangaLocalList();
        int favCount = 0;
        // If the list cannot be opened the count stays 0, which still allows the guide.
        if (favList.open(this)) {
            favCount = favList.countHistory();
        }

        if (guideFragment == null
                && !AppPrefs.getInstance().isHasShownNewUserGuide(this)
                && !UserManager.getInstance().isLogged()
                && favCount == 0) {
            FragmentUserGuide fragment = new FragmentUserGuide();
            // Adding to the back stack lets onBackPressed pop the guide before any exit logic
            // runs.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, FragmentUserGuide.TAG)
                    .addToBackStack(FragmentUserGuide.TAG)
                    .commitAllowingStateLoss();
            guideShowing = true;
        }

        // 已经存在的Fragment恢复
        for (int i = 0; i < 4; i++) {
            // After recreation the FragmentManager re-attaches pages under their "main_panel:i"
            // tags; picking them up here and building their panels keeps pages and tabPanels in
            // sync even if getItem is not called for them.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(pagerAdapter.getTag(i));
            if (fragment != null) {
                pages[i] = (FragmentMainPage) fragment;
                getTabView(i);
            }
        }

        // Binding is asynchronous; until onServiceConnected runs, all three service fields stay
        // null and the exit logic treats them as absent.
        serviceConnection = new MainServiceConnection();
        bindService(new Intent(ActivityMain.this, ServiceMain.class), serviceConnection,
                Context.BIND_AUTO_CREATE);

        // A logged-in user whose login is no longer valid gets a non-cancelable dialog offering to
        // log in again or continue.
        if (UserManager.getInstance().isLogged() && !UserManager.getInstance().isLoginValid()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.logoutAndLogin));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.relogin, new LogoutConfirmClickListener(this));
            builder.setNegativeButton(R.string.notNow, new MainTaskClickListener(this));
            builder.show();
        }

        // 统计通知栏
        reportNotificationIntent(getIntent(), false);
        // The launch intent is reported with clicked false here, while onNewIntent reports with
        // true.
        handleTaskIntent(getIntent());

        new OfflineChapterChecker().check(true, this, new MainStateCallback(this), null);

        // 处理推送
        String pushMessage = getIntent().getStringExtra("extra_push");
        // A push payload carried in the launch intent is passed on to the push registry.
        if (pushMessage != null) {
            PushRegistry.getInstance().handleMessage(this, pushMessage);
        }

        // Prompts to enable notifications only when they are off and the last prompt time is at
        // least 30 days old (30 × 86,400,000 = 2,592,000,000 ms).
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            long lastTime = AppPrefs.getInstance().getPromptOpenNotificationTime(this);
            long currentTime = System.currentTimeMillis();
            long daySpace = (1000L * 60 * 60 * 24) * 30;
            if (currentTime - lastTime >= daySpace) {
                AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
                mDialog.setIcon(R.drawable.ic_launcher);
                mDialog.setTitle(getString(R.string.warn));
                mDialog.setMessage(getString(R.string.prompt_open_notification));
                mDialog.setCancelable(false);//点击外面不关闭
                mDialog.setPositiveButton(getResources().getString(R.string.gotoSet), new MainNotificationSettingsListener(this));
                mDialog.setNegativeButton(getResources().getString(R.string.cancel), new MainNotificationPromptListener(this));
                mDialog.show();
            }
        }

        // Kept in a field so onDestroy can cancel the check.
        promoManager = new UpdateChecker();
        promoManager.checkUpdate(this, true);

        // Registered after the views and guideShowing are set because sticky events such as the
        // guide destroy event and system messages are delivered as soon as registration happens.
        EventBus.getDefault().register(this);
        UserManager.getInstance().addListener(accountListener);

        PushRegistry.getInstance().init(this);
    }

    /**
     * Sets the status bar style when the drawer opens and restores the per-tab style when it
     * closes.
     */
    private class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
        @Override
        public void onDrawerClosed(View drawerView) {
            // Tab 1 takes its style from the page's shouldLoadOnResume, the same rule
            // onPageSelected uses; every other tab uses style true.
            if (currentTab != 1) {
                applyStatusBarStyle(true);
            } else {
                setDayNightMode(
                        pages[currentTab] != null && pages[currentTab].shouldLoadOnResume());
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            applyStatusBarStyle(false);
        }
    }

    /**
     * Cancels the update check, unbinds the service, and removes the event bus and account
     * registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (promoManager != null) {
            promoManager.cancelCheck();
            promoManager = null;
        }

        if (serviceConnection != null) {
            // References are cleared by hand because unbinding does not deliver
            // onServiceDisconnected.
            serviceHandle = null;
            downloadService = null;
            serviceController = null;
            unbindService(serviceConnection);
        }

        EventBus.getDefault().unregister(this);
        UserManager.getInstance().removeListener(accountListener);
        PushRegistry.getInstance().disconnectProvider();
    }

    /**
     * Handles a launch delivered to the running activity: reports it as clicked, runs any task
     * extra, and may jump to the favorites tab or open the drawer.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reportNotificationIntent(intent, true);
        handleTaskIntent(intent);

        boolean intentShowFavorite = intent.getBooleanExtra("swtofav", false);
        if (intentShowFavorite) {
            viewPager.setCurrentItem(3, true);
        }

        if (intent.getBooleanExtra("opne_drawer", false)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The pre-increment makes the first resume after creation force an account refresh; later
     * resumes use the 24-hour rule in checkUserAccount.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkUserAccount(++resumeCount == 1);
        checkClipboardLink();
    }

    /**
     * Runs only on KitKat or later and only until the "dealandroid44sdcard" flag is set; if the
     * download path is neither writable nor external and a secondary storage path exists and is
     * accepted, a thread is started with the old path.
     */
    static void checkAndroid44SdCard(ActivityMain main) {
        if (!BukaUtils.isKitKatOrLater()) {
            return;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(main.getApplicationContext());
        if (!sharedPrefs.getBoolean("dealandroid44sdcard", false)) {
            String currentPath = AppPrefs.getInstance().getDownloadAppPath();
            if (!BukaUtils.isWritableDir(currentPath) && !BukaUtils.isPathInExternal(main, currentPath)) {
                String sdcardPath = BukaUtils.getSecondaryStoragePath(main);
                if (!TextUtils.isEmpty(sdcardPath) && AppPrefs.getInstance().setDownloadAppPath(sdcardPath)) {
                    new Thread(new SendStringRunnable(main, currentPath)).start();
                }
            }

            // The flag is written whether or not the path changed, so the check happens once per
            // install; commit writes synchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main.getApplicationContext()).edit();
            editor.putBoolean("dealandroid44sdcard", true);
            editor.commit();
        }
    }

    /**
     * Refreshes user info only for a logged-in user, when forced or when the stored time differs
     * from now by more than 86,400,000 ms (24 hours); for example last 1000, now 90,000,000 gives
     * 88,999,000, which triggers a refresh.
     */
    private void checkUserAccount(boolean force) {
        if (UserManager.getInstance().isLogged()) {
            long checkTime = System.currentTimeMillis();
            long lastTime = PreferenceManager.getDefaultSharedPreferences(this)
                    .getLong("lastCheckUserAccountTime", 0);
            // Math.abs also triggers a refresh when the clock has moved backwards past the stored
            // time.
            if (force || Math.abs(lastTime - checkTime) > 86400000L) {
                if (accountChecker == null) {
                    accountChecker = new UserInfoLoader(this);
                }
                accountChecker.refresh();

                // The time is stored after refresh is called, so a failed refresh still waits
                // another day unless forced.
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putLong("lastCheckUserAccountTime", checkTime).apply();
            }
        }
    }

    /**
     * Looks for a conversion code in the clipboard text and offers a dialog to redeem it.
     */
    private void checkClipboardLink() {
        String msg = null;
        // Reads only the first clip item; any exception here, such as a clip with no text, leaves
        // msg null and the method returns.
        try {
            ClipboardManager clipMgr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipMgr.hasPrimaryClip()) {
                ClipData clipData = clipMgr.getPrimaryClip();
                msg = clipData.getItemAt(0).getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The pattern comes from a string resource and is compiled with DOTALL so it can span
        // lines; group 1 is taken as the code.
        Matcher matcher = Pattern.compile(getString(R.string.match_conversion_code), Pattern.DOTALL).matcher(msg);
        if (matcher.find()) {
            try {
                String conversionCode = matcher.group(1);
                DebugLog.log("conversion_code", conversionCode);
                ClipboardManager clipMgr = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Replacing the clip with empty text means the same code is not offered again on
                // the next resume.
                ClipData clipData = ClipData.newPlainText(null, "");
                clipMgr.setPrimaryClip(clipData);

                // An empty group 1 clears the clipboard but shows no dialog.
                if (!TextUtils.isEmpty(conversionCode)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage(getString(R.string.hint_conversion_code_detect, conversionCode));
                    dialogBuilder.setPositiveButton(R.string.hint_conversion_code_add_coin,
                            new MainConversionCodeListener(this, conversionCode));
                    dialogBuilder.setNegativeButton(R.string.ignore, new MainDismissListener(this));
                    dialogBuilder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sticky, so the event still reaches this activity if posted before registration; clears the
     * guide block and shows any dialogs queued meanwhile.
     */
    @SuppressWarnings("UnusedParameters")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFragmentUserGuideDestroyEvent(UserGuideDestroyEvent event) {
        guideShowing = false;
        showDialog(null);
    }

    /**
     * A flagged event forces an immediate account refresh, bypassing the 24-hour wait.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipEvent(Flagged event) {
        // Vip相关操作, 立即更新用户信息
        if (event.flagged) {
            checkUserAccount(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Toggle event) {
        // The favorites hot icon is set only while tab 3 is not the current tab.
        if (event.isOn() && currentTab != 3) {
            tabIcons[3].setImageResource(R.drawable.atab_favorite_hot);
        }
    }

    /**
     * The cast relies on getItem putting a FragmentFavorite at position 3; the hot icon is set
     * only while that page exists and has no items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteAddEvent(EmptyValue event) {
        if (pages != null && pages[3] != null && !((FragmentFavorite) pages[3]).hasItems()) {
            tabIcons[3].setImageResource(R.drawable.atab_favorite_hot);
        }
    }

    /**
     * Any BadgeCounter event just recomputes the badge from the shared counter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageUpdate(BadgeCounter event) {
        updateMessageBadge();
    }

    /**
     * The menu badge is visible only when the total count is above zero.
     */
    private void updateMessageBadge() {
        badgeView.setVisibility(BadgeCounter.getInstance().getTotalCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the user's avatar when logged in with a non-empty URL; otherwise setting a null URI
     * clears the image.
     */
    private void updateAvatar() {
        String avatar = UserManager.getInstance().getUser().getAvatarUrl();
        if (UserManager.getInstance().isLogged() && !TextUtils.isEmpty(avatar)) {
            // 添加oldController，重设图像
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(avatarView.getController())
                    .setAutoPlayAnimations(true)
                    .setUri(avatar)
                    .build();
            avatarView.setController(controller);
        } else {
            avatarView.setImageURI((String) null);
        }
    }

    /**
     * Wraps the message in a SplashDialog and sends it through the queue so it waits behind other
     * dialogs and the guide.
     */
    static void showSystemMessageDialog(ActivityMain main, SystemMessage message, Uri uri) {
        main.showDialog(new SplashDialog(main, message));
    }

    /**
     * A system message whose extra is non-empty is treated as an image URI and prefetched to disk
     * cache, with MainImageSubscriber notified on the UI thread; otherwise a plain alert is
     * queued.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSystemMessageDialogEvent(ItemHolder event) {
        if (event != null && event.item != null) {
            if (!TextUtils.isEmpty(event.item.getExtra())) {
                SystemMessage msg = event.item;
                final Uri uri = Uri.parse(msg.getExtra());

                ImageRequest request = ImageRequest.fromUri(uri);
                DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(request, null);
                dataSource.subscribe(new MainImageSubscriber(this, msg, uri), UiThreadImmediateExecutorService.getInstance());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(event.item.getTitle());
                builder.setMessage(event.item.getContent());
                // A control type above zero adds an action button, labelled by the message's
                // control text or the default OK text, plus a cancel button.
                if (event.item.getCtrlType() > 0) {
                    String positiveText = TextUtils.isEmpty(event.item.getCtrlText()) ? getString(R.string.ok) : event.item.getCtrlText();
                    builder.setPositiveButton(positiveText, new MainActionDialogListener(this, event));
                    builder.setNegativeButton(R.string.cancel, null);
                } else {
                    builder.setPositiveButton(R.string.ok, null);
                }
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                showDialog(dialog);
            }

            // 统计
            new SystemNoticeEvent(event.item.getId(), 1, 1).send();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Queues the dialog if given, then shows the next one unless one is already up or the guide is
     * showing; with A shown and B queued, dismissing A sets currentDialog to null and the listener
     * calls showDialog(null), which polls B.
     */
    private void showDialog(Dialog dialog) {
        // While the activity is finishing, the dialog is dropped rather than queued.
        if (isFinishing()) {
            return;
        }

        if (dialog != null) {
            dialogQueue.offer(dialog);
        }

        if (guideShowing) {
            // 阻断系统通知显示
            return;
        }

        if (currentDialog == null) {
            currentDialog = dialogQueue.poll();
        }

        if (currentDialog != null) {
            currentDialog.show();
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    currentDialog = null;
                    showDialog(null);
                }
            });
        }
    }

    /**
     * Creates the panel for a position once, only when its page fragment exists; it starts
     * invisible with alpha 0 so only the page listener reveals it. Returns null while the page is
     * missing.
     */
    private View getTabView(int pos) {
        if (tabPanels[pos] == null && pages[pos] != null) {
            LayoutInflater inflater = getLayoutInflater();
            View content = pages[pos].createContentView(inflater, panelContainer);
            content.setVisibility(View.INVISIBLE);
            content.setAlpha(0f);
            tabPanels[pos] = content;
            panelContainer.addView(content);
        }
        return tabPanels[pos];
    }

    /**
     * An "extra_task" value of 101 opens the login screen; the default 0 and every other value are
     * ignored.
     */
    private void handleTaskIntent(Intent intent) {
        int task = intent.getIntExtra("extra_task", 0);
        if (task == 101) {
            startActivity(new Intent(this, ActivityUserLogin.class));
        }
    }

    /**
     * Reports only intents whose "key_from" is 10; "run" is 1 for a clicked intent and 2 for a
     * launch, while "type" and "action" are fixed at 1 and 2.
     */
    private void reportNotificationIntent(Intent intent, boolean clicked) {
        int fromPanel = intent.getIntExtra("key_from", 0);
        if (fromPanel == 10) {
            String param = intent.getStringExtra("key_notification_param");
            int action = clicked ? 1 : 2;
            ArrayList<NamedValue> attributes = new ArrayList<>();
            attributes.add(new KeyValuePair("type", Integer.toString(1)));
            attributes.add(new KeyValuePair("action", Integer.toString(2)));
            attributes.add(new KeyValuePair("param", param));
            attributes.add(new KeyValuePair("run", Integer.toString(action)));

            StatsReporter.getInstance().addEvent("notification", attributes, 0);
        }
    }

    /**
     * True selects status bar style true and the "_on" action and menu icons; false selects style
     * false and the plain icons.
     */
    public void setDayNightMode(boolean night) {
        if (night) {
            applyStatusBarStyle(true);
            actionButton.setImageResource(R.drawable.ic_action_search_on);
            menuButton.setImageResource(R.drawable.menu_on);
        } else {
            applyStatusBarStyle(false);
            actionButton.setImageResource(R.drawable.ic_action_search);
            menuButton.setImageResource(R.drawable.menu_off);
        }
    }

    /**
     * Forwards window insets to the drawer fragment and sets the header height to the top inset so
     * it covers the status bar area.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onFitInsets(int left, int top, int right, int bottom) {
        if (drawerFragment != null) {
            drawerFragment.onPaddingChanged(left, top, right, bottom);
        }

        headerView.getLayoutParams().height = top;
        headerView.requestLayout();
    }

    /**
     * Callback from the recommend page through RecommendHost; the flag is passed straight to
     * setDayNightMode.
     */
    @Override
    public void onTabThemeChanged(boolean light) {
        setDayNightMode(light);
    }

    // 点击两次退出程序
    @Override
    public void onBackPressed() {
        // Back handling runs in order: close the open drawer, pop the fragment back stack (such as
        // the guide), confirm exit if downloads are active, else require a second press.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }

        // 没有下载任务则退出
        boolean hasTask = false;
        // Either bound service reporting work counts as an active task; unbound services are
        // skipped.
        if (serviceHandle != null && ((DownloadManager) serviceHandle).hasPendingTasks()) {
            hasTask = true;
        } else if (downloadService != null && ((AppDownloadService) downloadService).hasRunningTasks()) {
            hasTask = true;
        }

        if (hasTask) {
            View view = LayoutInflater.from(this).inflate(R.layout.fragment_detail_download_notify, null);
            TextView exitText = (TextView) view.findViewById(R.id.show_text);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.down_notify_checkBox);
            exitText.setText(getString(R.string.exitText));
            // Tapping the text toggles the checkbox; the checkbox is also handed to the exit
            // listener to read its state.
            exitText.setOnClickListener(new MainCheckBoxToggleListener(this, checkBox));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(getString(R.string.exitAll));
            builder.setView(view);
            builder.setPositiveButton(getResources().getString(R.string.stopAndExit),
                    new MainExitDialogListener(this, checkBox));
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.show();
        } else {
            // The first press shows a toast; only a second press before the reset task runs exits.
            if (backPressedOnce == false) {
                backPressedOnce = true;
                Toast.makeText(this, getString(R.string.pressAgainExit), Toast.LENGTH_SHORT).show();

                // The Timer runs the reset on its own thread after 2000 ms.
                Timer timer = new Timer();
                timer.schedule(new MainResetFlagTask(this), 2000);
            } else {
                exitApp();
            }
        }
    }

    /**
     * Stops work in whichever download services are bound, stops ServiceMain and releases stats
     * only when "updateNotify" is false, then finishes.
     */
    final void exitApp() {
        if (serviceHandle != null) {
            ((DownloadManager) serviceHandle).stopTask(0);
        }
        if (downloadService != null) {
            ((AppDownloadService) downloadService).stopAll();
        }

        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("updateNotify", true)) {
            stopService(new Intent(this, ServiceMain.class));
            StatsReporter.getInstance().release();
        }

        finish();
    }

    /**
     * The menu view opens the drawer; the action view sends a stats event and opens search.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                drawerLayout.openDrawer(Gravity.START);
                break;

            case R.id.action:
                new RecommendedGamesEvent().send();
                startActivity(new Intent(this, ActivitySearch.class));
                break;
        }
    }

    /**
     * Resolves each position's page in order: the cached pages slot, then the FragmentManager by
     * tag, then a new fragment chosen by position.
     */
    private class MainPagerAdapter extends TagPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentMainPage page = null;
            if (pages[position] == null) {
                page = (FragmentMainPage) getSupportFragmentManager().findFragmentByTag(pagerAdapter.getTag(position));
                if (page == null) {
                    if (position == 0) {
                        page = new FragmentPickedRecommend();
                    } else if (position == 1) {
                        page = new FragmentRecommend();
                    } else if (position == 2) {
                        page = new FragmentCategoryGrid();
                    } else {
                        // Every position other than 0, 1 and 2 gets the favorites page, which is
                        // what the cast in onFavoriteAddEvent relies on.
                        page = new FragmentFavorite();
                    }
                }
                pages[position] = page;
            }
            page = pages[position];

            // Building the panel here ensures every page the pager asks for has a content view in
            // panelContainer.
            getTabView(position); // 创建UI

            return page;
        }

        // get the tag name: "main_panel:i"
        @Override
        public String getTag(int position) {
            // onCreate and getItem look fragments up by this tag, so it must stay the same for
            // fragments to be found after recreation.
            return "main_panel:" + position;
        }

        @Override
        public int getCount() {
            // Must match the four-slot arrays and the fixed loops of 4 used throughout the
            // activity.
            return 4;
        }

        /**
         * Inflates against the container only for layout params, without attaching; the caller
         * adds the view after setting its weight.
         */
        public View getTabItem(int position, ViewGroup container) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.tab_item, container, false);
            return view;
        }
    }

    /** 切换底部Tab图标 */
    static void switchTabIcon(ActivityMain main, int pos) {
        // Must run before currentTab changes, since it resets the icon at the old currentTab.
        main.tabIcons[main.currentTab].setImageResource(main.unselectedIcons[main.currentTab]);
        main.tabIcons[pos].setImageResource(main.selectedIcons[pos]);
    }

    /**
     * Drives panel visibility from pager movement and updates tab icons, status bar style and the
     * first-visit flag on selection.
     */
    private class MainPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, only the current panel stays visible and opaque, clearing
            // any partial alphas left by the fade.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int current = viewPager.getCurrentItem();
                for (int i = 0; i < 4; ++i) {
                    if (tabPanels[i] != null) {
                        tabPanels[i].setVisibility(i == current ? View.VISIBLE : View.INVISIBLE);
                        tabPanels[i].setAlpha(i == current ? 1f : 0f);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Returns early when the left page has no panel, leaving other panels as they were.
            if (tabPanels[position] == null) {
                return;
            }

            // 叠加2个Panel的透明度和可见性
            tabPanels[position].setVisibility(View.VISIBLE);
            // The left panel fades out as the right one fades in; for an offset of 0.25 between
            // pages 1 and 2, panel 1 gets alpha 0.75 and panel 2 gets 0.25.
            tabPanels[position].setAlpha(1 - positionOffset);
            if (position + 1 < 4 && tabPanels[position + 1] != null) {
                tabPanels[position + 1].setVisibility(View.VISIBLE);
                tabPanels[position + 1].setAlpha(positionOffset);
            }

            // Every panel not taking part in the current scroll is hidden.
            for (int i = 0; i < 4; ++i) {
                if (i != position && i != position + 1 && tabPanels[i] != null) {
                    tabPanels[i].setVisibility(View.INVISIBLE);
                    tabPanels[i].setAlpha(0f);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The icon swap runs only on a real change, so selecting the current page again leaves
            // icons alone.
            if (currentTab != position) {
                ActivityMain.switchTabIcon(ActivityMain.this, position);
                currentTab = position;
            }

            // 根据当前页面设置状态栏样式
            setDayNightMode(pages[position] != null && pages[position].shouldLoadOnResume());

            // 判断是否需要移除首页提示
            if (position == 0
                    && PreferenceManager.getDefaultSharedPreferences(ActivityMain.this).getBoolean("is_showed", true)) {
                // The first time page 0 is selected the flag is cleared and stays false.
                PreferenceManager.getDefaultSharedPreferences(ActivityMain.this).edit()
                        .putBoolean("is_showed", false).apply();
            }
        }
    }

    /**
     * Shows a progress dialog, then in the background calls BukaUtils.hasFavorite and requests a
     * history sync, dismissing the dialog when done.
     */
    class ClearCacheTask extends ThreadPoolTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            BukaUtils.hasFavorite(ActivityMain.this);
            HistorySyncManager.getInstance().requestSync();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        /**
         * Reuses the dialog if the same task instance runs again instead of creating another.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(ActivityMain.this, null,
                        getString(R.string.clearingCache), true);
            } else
                progressDialog.show();
        }
    }

    /**
     * Stores the services from ServiceBinder and kicks off cache cleaning and expired-ad cleanup
     * on connect; clears the stored services on disconnect.
     */
    class MainServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder is cast directly, so the bound service must return a ServiceBinder.
            ServiceBinder binder = (ServiceBinder) service;
            if (binder != null) {
                serviceHandle = binder.getDataService();
                downloadService = binder.getNotifyService();
                ((CacheCleaner) binder.getCacheService()).startClean(true);
                serviceController = binder.getUpdateService();
                ((AdCleaner) serviceController).cleanExpiredAds();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceHandle = null;
            downloadService = null;
            serviceController = null;
        }
    }

    /**
     * On logout the avatar is refreshed, which clears it since the user is no longer logged in.
     */
    private class AccountChangeListener implements UserManager.LogoutListener {
        @Override
        public void onLogout() {
            updateAvatar();
        }
    }

    /**
     * A tap on another tab scrolls there smoothly; a tap on the current tab calls onFirstVisible
     * on that page if it exists.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (position != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(position, true);
            } else {
                if (pages != null && pages[position] != null) {
                    FragmentMainPage page = pages[position];
                    page.onFirstVisible();
                }
            }
        }
    }
}
