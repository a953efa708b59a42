/*
 * Runs process-wide startup. attachBaseContext loads the channel first. onCreate then stores the
 * static instance, tracks activities through lifecycle callbacks, sets up MMKV, the stores and
 * databases, app and network settings, account, user and crash reporting, stats, the Fresco image
 * pipeline, the badge counter, the registry and WebView options. Push, device id, analytics
 * channel and ad SDK set-up stay in initSdks, which onCreate runs only once the user has allowed
 * the usage protocol.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import cn.elvetro.common.bup.BupConfig;
import cn.elvetro.common.util.PasswordStore;
import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.AdDatabaseHelper;
import cn.elvetro.manga.logic.AppDataLoader;
import cn.elvetro.manga.logic.AppInfo;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ChannelHelper;
import cn.elvetro.manga.logic.DebugFlags;
import cn.elvetro.manga.logic.DownloadDbHelper;
import cn.elvetro.manga.logic.HistoryDbHelper;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.ImageCacheHolder;
import cn.elvetro.manga.logic.ItemSettings;
import cn.elvetro.manga.logic.NetConfig;
import cn.elvetro.manga.logic.PackageNameHolder;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ShakeGameStore;
import cn.elvetro.manga.logic.StatCacheDbHelper;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.VersionType;

import cn.elvetro.manga.md.db.buka.DatabaseHelper;
import cn.elvetro.manga.md.db.editor.ArticleDbHelper;
import cn.elvetro.manga.md.db.sys_msg.SystemMessageDatabaseHelper;
import cn.elvetro.manga.md.db.vip_task.VipTaskDatabase;

import app.badge.BadgeCounter;
import app.holder.ReadStoreHolder;
import app.push2.PushManager2;
import app.support.ActivityStack;
import app.store2.CommentLikeStore;
import app.store2.PurchaseRecords;
import app.support2.AdSdk;
import app.support2.CrashReporter;
import app.support2.DeviceIdUtil;
import app.support2.NightModeManager;
import app.support2.ScreenUtil;
import cn.elvetro.manga.logic.AppConfig;
import ext.registry.base.DefaultEntry;
import ext.registry.base.Registry;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;

public class BukaApp extends MultiDexApplication {

    /**
     * Switches to the application context first, so an activity passed in is not held.
     * Registration runs right after the push manager's init, which must come first.
     */
    public static void initSdks(Context context) {
        context = context.getApplicationContext();
        DeviceIdUtil.initDeviceId(context);
        PushManager2.getInstance().init(context);
        PushManager2.getInstance().register2();

        // 初始化友盟统计
        AnalyticsConfig.setChannel(ChannelHelper.getChannel());
        // The channel comes from ChannelHelper, which attachBaseContext loaded before onCreate
        // could call this method.
        AdSdk.init(context);
    }

    /**
     * Assigned at the start of onCreate and null before it.
     */
    public static BukaApp instance;

    /**
     * Changed only through setStartTime; it stays 0 until then.
     */
    private long startTime;

    /**
     * Set to AppConfig.DEFAULT in onCreate; getConfig returns null before that.
     */
    private AppConfig config;

    /**
     * Pushes each created activity and removes it when it is destroyed, so ActivityStack holds the
     * activities that are alive. The other callbacks do nothing.
     */
    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStack.push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.remove(activity);
        }
    }

    /**
     * The data lives in "mmkv" under the files directory. Only above KitKat (API 20 and up) is the
     * default loader used; on API 19 the test fails and NativeLibLoader loads the native library.
     */
    private void initMmkv(Context context) {
        String mmkvPath = context.getFilesDir().getAbsolutePath() + "/mmkv";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            MMKV.initialize(mmkvPath);
        } else {
            MMKV.initialize(mmkvPath, new NativeLibLoader(context));
        }
    }


    public long getStartTime() {
        return startTime;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the channel is ready for the analytics call in initSdks.
        ChannelHelper.loadChannel(base);
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Context context = this.getApplicationContext();
        // Registered before any activity exists, so ActivityStack sees each one.
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        config = AppConfig.DEFAULT;
        initMmkv(context);

        PurchaseRecords.getInstance().load(context);
        CommentLikeStore.init(context);

        ReadStoreHolder.init(context);

        HistoryDbHelper.init(context);

        StatCacheDbHelper.init(context);

        DownloadDbHelper.init(context);
        ArticleDbHelper.initialize(context);
        DatabaseHelper.init(context);
        VipTaskDatabase.init(context);
        SystemMessageDatabaseHelper.setAppContext(context);

        AdDatabaseHelper.initialize(context);


        PasswordStore.initialize(this);

        AppInfo.init(context);
        NetConfig.init(context);

        VersionType.loadVersionType(context);
        PackageNameHolder.init(context);
        BupConfig.init(context);

        DebugFlags.init(context);
        // Sets the root to the cache directory before the Fresco block below reads getElvetroDir.
        PathConfig.setRootDir(getCacheDir().getPath());
        AccountManager2.getInstance().init(this);
        // init comes before start on the same account manager.
        AccountManager2.getInstance().start();
        CrashReporter.getInstance().init(context, getString(R.string.google_play_key));
        ItemSettings.getInstance().setContext(context);
        UserManager.getInstance().loadUserInfo(context);
        HistorySyncManager.getInstance().init(context);

        ShakeGameStore.getInstance().load(context);
        StatsReporter.getInstance().init(context);
        // Flushes right after init, once stats reporting is set up.
        StatsReporter.getInstance().flush();
        AppDataLoader.getInstance().init(this);

        NightModeManager.getInstance().init(this);
        ScreenUtil.refreshDisplayMetrics(this);

        ImageCacheHolder.init(context);
        // The Fresco disk cache lives in ".image" under the elvetro directory and is capped at 100 *
        // 1024 * 1024 = 104857600 bytes (100 MiB).
        DiskCacheConfig diskCacheConfig = DiskCacheConfig
                .newBuilder(context)
                .setBaseDirectoryPath(new File(PathConfig.getElvetroDir()))
                .setBaseDirectoryName(".image")
                .setMaxCacheSize(100 * 1024 * 1024)
                .build();
        // Downsampling is on, and the disk cache configured above is the main one.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true)
                .setMainDiskCacheConfig(diskCacheConfig).build();
        // Must run before any Fresco view is inflated; here it runs before any activity is
        // created.
        Fresco.initialize(this, config);

        BadgeCounter.init(context);

        Registry.register(new DefaultEntry());
        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 19 and up, remote WebView debugging is on only when the app's debuggable flag is
        // set. Above API 27, each process gets its own WebView data directory; pid 1234 gives
        // "bukaWebView1234". The suffix must be set before any WebView is used in the process.
        if (sdkVersion >= 19) {
            if (sdkVersion > 27) {
                String mWebSuffix = "bukaWebView" + android.os.Process.myPid();
                WebView.setDataDirectorySuffix(mWebSuffix);
            }
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // 如果用户已允许使用协议，就初始化SDK
        if(AppPrefs.getInstance().isUserAllowUsageProtocol(this)) {
            // Until the user allows the protocol, these SDKs are not set up at startup.
            initSdks(this);
        }
    }
}
