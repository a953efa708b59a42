/*
 * Fragment-activity base that passes screen handling to its own ActivityScreenHelper. onCreate
 * fixes the theme, attaches the helper and applies the window style, and every setContentView call
 * wraps the content through the helper. The setters only forward flags. Activity results,
 * permission results and the start, resume, pause and stop events reach the helper after the base
 * class has run. activityContext is protected, so only subclasses and classes in this package can
 * read it.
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

public class BukaBaseFragmentActivity extends AppCompatActivity implements
                            FitWindowView.InsetsListener,
                            ActivityScreenHelper.PermissionResultListener {

    /**
     * Created with the activity and attached in onCreate before any subclass content is set.
     */
    private ActivityScreenHelper helper = new ActivityScreenHelper();

    /**
     * Assigned this in onCreate; null before.
     */
    protected Context activityContext;

    @Override
    @CallSuper
    public void onFitInsets(int left, int top, int right, int bottom) {
    }

    /**
     * Gives back the helper's Rect itself, not a copy made here.
     */
    public Rect getFitRect() {
        return helper.insets;
    }

    public void applyStatusBarStyle(boolean value) {
        helper.applyStatusBarStyle(value);
    }

    public void setTrackEnabled(boolean value) {
        helper.setTrackEnabled(value);
    }

    public void setHideBottomBar(boolean value) {
        helper.setHideBottomBar(value);
    }

    public void setFullScreenFlag(boolean value) {
        helper.setFullScreenFlag(value);
    }

    public void setFitEnabled(boolean value) {
        helper.setFitEnabled(value);
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper receives only the request code.
        helper.onRequestActivityResult(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it acts before the base class sets up the window.
        ActivityScreenHelper.fixOreoTheme(this);
        super.onCreate(savedInstanceState);

        activityContext = this;

        helper.attach(this);
        // The style is applied right after attach, because applyWindowStyle runs on the attached
        // activity.
        helper.applyWindowStyle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        helper.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code is forwarded.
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
    public void setContentView(int resId) {
        // The helper builds the view from the layout id, and that view is what gets set.
        super.setContentView(helper.createContentView(resId));
    }

    @Override
    public void setContentView(View view) {
        // The view passed in is set only after the helper wraps it.
        super.setContentView(helper.wrapContentView(view));
    }

    /**
     * Empty hooks that subclasses override to react to the helper's permission results.
     */
    @Override
    public void onPermissionGranted() {
        // intentionally do nothing
    }

    @Override
    public void onPermissionDenied() {
        // intentionally do nothing
    }
}
