/*
 * Base screen that hands window and screen handling to an ActivityScreenHelper. onCreate attaches
 * the helper and applies the window style, and both setContentView overloads pass the content
 * through the helper before the base class gets it. The setters forward flags to the helper, and
 * lifecycle, activity-result and permission-result events are forwarded to it after the base class
 * has handled them. Subclasses must call super.onCreate before setContentView, so the helper is
 * attached when it builds the content.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.elvetro.manga.md.widget.FitWindowView;

public class BukaBaseActivity extends AppCompatActivity implements
                                    FitWindowView.InsetsListener,
                                    ActivityScreenHelper.PermissionResultListener {
    /**
     * Set to this in onCreate; null before.
     */
    public Context activityContext;
    /**
     * One helper per activity, attached in onCreate.
     */
    private ActivityScreenHelper helper = new ActivityScreenHelper();

    @Override
    @CallSuper
    public void onFitInsets(int left, int top, int right, int bottom) {
        // intentionally do nothing
    }

    /**
     * Hooks of a screen's set-up, before and after its views; a screen that needs none leaves
     * them empty.
     */
    protected void onPreInitialize() {
    }

    protected void onInitialize() {
    }

    /**
     * Returns the helper's own Rect, so changing it changes the helper's insets.
     */
    public Rect getFitRect() {
        return helper.insets;
    }

    public void setFullScreenFlag(boolean value) {
        helper.setFullScreenFlag(value);
    }

    public void applyStatusBarStyle(boolean value) {
        helper.applyStatusBarStyle(value);
    }

    public void setHideBottomBar(boolean value) {
        helper.setHideBottomBar(value);
    }

    public void setFitEnabled(boolean value) {
        helper.setFitEnabled(value);
    }

    public void setTrackEnabled(boolean value) {
        helper.setTrackEnabled(value);
    }

    public void applyFit() {
        helper.requestStoragePermission();
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is passed on; the result code and data are not.
        helper.onRequestActivityResult(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it acts before the base class restores fragments or sets
        // up the window.
        ActivityScreenHelper.fixOreoTheme(this);
        super.onCreate(savedInstanceState);

        activityContext = this;
        // attach comes before applyWindowStyle and before any setContentView made by a subclass.
        helper.attach(this);
        helper.applyWindowStyle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onStart();
    }

    /**
     * Both permission callbacks are empty by default; subclasses override the ones they need.
     */
    @Override
    public void onPermissionGranted() {}

    @Override
    public void onPermissionDenied() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code reaches the helper.
        helper.onRequestPermissionsResult(requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onStop();
        helper.trackPageView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        helper.showFullScreenAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.checkAppForeground();
    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout id goes to the helper, and the view it returns becomes the content.
        super.setContentView(helper.createContentView(layoutResId));
    }

    @Override
    public void setContentView(View view) {
        // The given view is wrapped by the helper before it is set.
        super.setContentView(helper.wrapContentView(view));
    }
}
