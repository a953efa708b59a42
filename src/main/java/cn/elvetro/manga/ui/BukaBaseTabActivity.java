/*
 * TabActivity base that wraps every content view in a RelativeLayout holding a top bar and a
 * colored strip in the status bar area. The content is placed below the strip. The strip's height
 * follows the top bar's scroll callbacks, and its color follows the icon mode chosen in
 * updateStatusBar. onCreate draws under the status bar on KitKat and later, sets the colors, then
 * calls the onSetup hook. setContentView runs prepare, the wrapping and onContentReady, in that
 * order.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.elvetro.manga.md.widget.ScrollListener;
import cn.elvetro.manga.md.widget.TopBarView;
import cn.elvetro.manga.util.ResumeTracker;
import app.support2.DocumentUtils;

public class BukaBaseTabActivity extends TabActivity implements ScrollListener {

    private View statusBarView;
    private boolean immersive = false;
    private boolean lightStatusBar = false;

    protected static void prepare(Activity activity) {
    }

    private void setStatusBarHeight(int height) {
        // The strip exists only after setContentView, so calls made earlier, such as from
        // onCreate, are skipped.
        if (statusBarView != null) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            params.height = height;
            this.statusBarView.setLayoutParams(params);
        }
    }

    protected View wrapContent(View content) {
        RelativeLayout root = new RelativeLayout(this);
        statusBarView = new View(this);
        // The strip starts at zero height and grows only through onScrollChanged.
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        this.statusBarView.setLayoutParams(statusBarParams);
        this.statusBarView.setId(R.id.statusbar);
        this.statusBarView.setBackgroundResource(R.color.mainColor);
        TopBarView topBarView = new TopBarView(this);
        topBarView.setScrollListener(this);
        // The top bar is added before the strip, so the strip draws on top of it where they
        // overlap.
        root.addView(topBarView);
        root.addView(statusBarView);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // BELOW makes the content start under the strip and move as the strip's height changes.
        contentParams.addRule(RelativeLayout.BELOW, R.id.statusbar);
        content.setLayoutParams(contentParams);
        root.addView(content);
        return root;
    }

    protected void onContentReady() {
    }

    @Override
    public void onScrollChanged(int left, int top, int right, int bottom) {
        // The top value from the bar becomes the strip height, for example top 48 gives a 48px
        // strip, unless immersive pins it to 0.
        setStatusBarHeight(this.immersive ? 0 : top);
    }

    /**
     * lightStatusBar changes only when the DocumentUtils call returns true, so a failed call keeps
     * the previous strip color.
     */
    public void updateStatusBar(boolean useDarkSystembar) {
        if (useDarkSystembar) {
            if (DocumentUtils.setDarkIcons(this)) {
                lightStatusBar = true;
            }
        } else if (DocumentUtils.clearDarkIcons(this)) {
            lightStatusBar = false;
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(lightStatusBar ? R.color.mainColorDark : R.color.statusBarDefault);
        }
    }

    protected void onSetup() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content is laid out under the status bar, which is why the strip is needed to push
            // content down.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Runs before any content is set, so only the icon mode changes here; the strip is not
        // built yet.
        updateStatusBar(false);
        DocumentUtils.setStatusBarColor(this, getResources().getColor(R.color.lightGrayDark));
        onSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeTracker.getInstance().onActivityResume(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent, then using the View overload, makes layout ids pass through
        // the same wrapping.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        prepare(this);
        super.setContentView(wrapContent(view));
        onContentReady();
    }
}
