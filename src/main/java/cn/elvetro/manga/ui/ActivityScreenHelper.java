package cn.elvetro.manga.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import app.support2.DocumentUtils;
import cn.elvetro.manga.download.activity.ActivityFullScreenAd;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.md.widget.FitWindowView;

/**
 * Window, insets, storage permission, page statistics and full-screen ad handling shared by the
 * base activities.
 */
public class ActivityScreenHelper implements FitWindowView.InsetsListener {

    public interface PermissionResultListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    private static final int REQUEST_STORAGE_PERMISSION = 0x3101;
    private static final int REQUEST_APP_SETTINGS = 0x3102;
    // 应用回到前台时，距上次全屏广告超过此间隔才再次展示
    private static final long FULL_SCREEN_AD_INTERVAL = 10 * 60 * 1000;

    private static int startedCount = 0;
    private static long backgroundTime = 0;

    Rect insets = new Rect();

    private Activity activity;
    private boolean fullScreen = false;
    private boolean fitEnabled = false;
    private boolean hideBottomBar = false;
    private boolean trackEnabled = true;

    /**
     * Android 8.0 throws when a translucent or floating activity asks for a fixed orientation;
     * the orientation is reset before the window is created.
     */
    public static void fixOreoTheme(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        TypedArray a = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean translucent = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        if (!translucent) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户看过权限说明后继续申请
     */
    static void onPermissionGranted(ActivityScreenHelper owner) {
        owner.requestPermission();
    }

    static void openAppSettings(ActivityScreenHelper owner) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", owner.activity.getPackageName(), null));
        owner.activity.startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFitInsets(int left, int top, int right, int bottom) {
        insets.set(left, top, right, bottom);
        if (activity instanceof FitWindowView.InsetsListener) {
            ((FitWindowView.InsetsListener) activity).onFitInsets(left, top, right, bottom);
        }
    }

    public void setFullScreenFlag(boolean value) {
        if (fullScreen && !value && activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        fullScreen = value;
        applyWindowStyle();
    }

    public void setFitEnabled(boolean value) {
        if (fitEnabled && !value && activity != null) {
            clearSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        fitEnabled = value;
        applyWindowStyle();
    }

    public void setHideBottomBar(boolean value) {
        if (hideBottomBar && !value && activity != null) {
            clearSystemUiFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        hideBottomBar = value;
        applyWindowStyle();
    }

    private void clearSystemUiFlags(int flags) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
    }

    public void setTrackEnabled(boolean value) {
        trackEnabled = value;
    }

    public void applyWindowStyle() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (fitEnabled) {
            // 内容延伸到状态栏下，由FitWindowView把状态栏高度交给页面自己处理
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            DocumentUtils.setStatusBarColor(activity, Color.TRANSPARENT);
        }
        if (hideBottomBar) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * true: dark icons on a light status bar.
     */
    public void applyStatusBarStyle(boolean value) {
        if (value) {
            DocumentUtils.setDarkIcons(activity);
        } else {
            DocumentUtils.clearDarkIcons(activity);
        }
    }

    public View createContentView(int layoutResId) {
        FrameLayout root = createRoot();
        activity.getLayoutInflater().inflate(layoutResId, root, true);
        return root;
    }

    public View wrapContentView(View view) {
        FrameLayout root = createRoot();
        if (view.getLayoutParams() == null) {
            root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            root.addView(view);
        }
        return root;
    }

    // 内容外面包一层，放一个不可见的FitWindowView接收系统窗口的insets
    private FrameLayout createRoot() {
        FrameLayout root = new FrameLayout(activity);
        FitWindowView fitView = new FitWindowView(activity);
        fitView.addListener(this);
        root.addView(fitView, new FrameLayout.LayoutParams(0, 0));
        return root;
    }

    public void requestStoragePermission() {
        if (hasStoragePermission()) {
            notifyGranted();
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE_PERMISSION);
    }

    private boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionsResult(int requestCode) {
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return;
        }
        if (hasStoragePermission()) {
            notifyGranted();
        } else if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 拒绝过一次：说明后可再次申请
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.Message_sd_disable)
                    .setPositiveButton(R.string.app_continue, new ConfirmClickListener2(this))
                    .setNegativeButton(R.string.action_cancel, new DeniedClickListener())
                    .setCancelable(false)
                    .show();
        } else {
            // 不再询问：只能到系统设置里打开
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.Message_sd_disable)
                    .setPositiveButton(R.string.gotoSet, new SecondaryConfirmListener(this))
                    .setNegativeButton(R.string.action_cancel, new DeniedClickListener())
                    .setCancelable(false)
                    .show();
        }
    }

    public void onRequestActivityResult(int requestCode) {
        if (requestCode != REQUEST_APP_SETTINGS) {
            return;
        }
        if (hasStoragePermission()) {
            notifyGranted();
        } else {
            notifyDenied();
        }
    }

    private void notifyGranted() {
        if (activity instanceof PermissionResultListener) {
            ((PermissionResultListener) activity).onPermissionGranted();
        }
    }

    private void notifyDenied() {
        if (activity instanceof PermissionResultListener) {
            ((PermissionResultListener) activity).onPermissionDenied();
        }
    }

    private class DeniedClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            notifyDenied();
        }
    }

    /**
     * Called from the activity's onPause: the page leaves the screen.
     */
    public void onStart() {
        if (trackEnabled) {
            StatsReporter.onActivityPause(activity, false);
        }
    }

    /**
     * Called from the activity's onResume: the window flags are cleared while the window is in the
     * background, so they are set again.
     */
    public void onStop() {
        applyWindowStyle();
    }

    public void trackPageView() {
        if (trackEnabled) {
            StatsReporter.onActivityResume(activity, false);
        }
    }

    /**
     * The app comes back from the background after the interval: the full-screen ad is shown over
     * the current page.
     */
    public void showFullScreenAd() {
        startedCount++;
        if (startedCount != 1 || backgroundTime == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean show = now - backgroundTime > FULL_SCREEN_AD_INTERVAL
                && now - BukaApp.instance.getStartTime() > FULL_SCREEN_AD_INTERVAL;
        backgroundTime = 0;
        if (show && !(activity instanceof ActivityFullScreenAd)) {
            activity.startActivity(new Intent(activity, ActivityFullScreenAd.class));
        }
    }

    /**
     * Called from onStop: when no page of the app is visible any more, the app is in the
     * background.
     */
    public void checkAppForeground() {
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            backgroundTime = System.currentTimeMillis();
        }
    }
}
