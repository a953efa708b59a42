package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Base of the phone screens built from fragments: a BukaBaseFragmentActivity that can draw under a
 * translucent status bar.
 */
public class BukaTranslucentFragmentActivity extends BukaBaseFragmentActivity {

    private boolean statusBarTranslucent = false;
    // 状态栏透明时，内容是否下移让出状态栏的高度
    private boolean statusBarPadding = true;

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
