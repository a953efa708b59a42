package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the phone screens: a BukaBaseActivity that can draw under a translucent status bar and
 * that is closed by swiping it to the right.
 */
public class BukaTranslucentActivity extends BukaBaseActivity implements SwipeBackHelper.SwipeBackCallback {

    protected Context context;

    private SwipeBackLayout swipeBackLayout;
    private boolean statusBarTranslucent = false;
    // 状态栏透明时，内容是否下移让出状态栏的高度
    private boolean statusBarPadding = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        swipeBackLayout = (SwipeBackLayout) getLayoutInflater().inflate(R.layout.activity_swipe_layout, null);
        swipeBackLayout.attach(this);
        swipeBackLayout.setOnInterceptEventListener(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void onSwipeFinished() {
        // 页面已随手势滑出，不再播放关闭动画
        overridePendingTransition(0, 0);
    }

    /**
     * The content is laid out under the status bar, which becomes transparent.
     */
    public void setStatusBarTranslucent(boolean translucent) {
        statusBarTranslucent = translucent;
        setFitEnabled(translucent);
    }

    public void setStatusBarPadding(boolean padding) {
        statusBarPadding = padding;
    }

    public void setNavigationBarTranslucent(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * A page without its own view: the window shows the page below it and can't be swiped away.
     */
    public void setTransparentMode(boolean transparent) {
        if (transparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        swipeBackLayout.setEnableGesture(!transparent);
    }

    @Override
    public void onFitInsets(int left, int top, int right, int bottom) {
        super.onFitInsets(left, top, right, bottom);
        onInsetsChanged(left, top, right, bottom);
    }

    /**
     * The window insets changed; the content is moved below a translucent status bar unless the
     * page handles the top inset itself.
     */
    public void onInsetsChanged(int left, int top, int right, int bottom) {
        if (statusBarTranslucent && statusBarPadding) {
            View content = findViewById(android.R.id.content);
            content.setPadding(content.getPaddingLeft(), top, content.getPaddingRight(), content.getPaddingBottom());
        }
    }
}
