/*
 * Sizes this activity's window like a dialog and runs a network connection test for the mid and
 * cid from the intent. The width is fixed. The height fills the display below the status bar and
 * action bar, capped at a maximum, and is recomputed on each orientation change. onDestroy cancels
 * the test before releasing the view.
 */
package cn.elvetro.manga.ui.hd;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import app.support2.ScreenUtil;
import cn.elvetro.common.widget.ViewNetConnectTest;

public class HDActivityNetConnectTest extends BukaHDBaseActivity  {

    private ViewNetConnectTest netTestView;
    private int orientation;

    private int dialogWidth;
    private int maxDialogHeight;

    private int actionBarHeight;

    /**
     * height = display height − status bar − action bar, capped at maxDialogHeight. For example,
     * with 2000 px display, a 50 px status bar and a 100 px action bar, the height is 1850 px
     * unless the cap is lower.
     */
    private void updateWindowSize() {
        int identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        int sbHeight = Resources.getSystem().getDimensionPixelSize(identifier);

        int displayHeight = ScreenUtil.getDisplayHeight(this);
        int height = displayHeight - sbHeight - actionBarHeight;

        height = height > maxDialogHeight ? maxDialogHeight : height;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = dialogWidth;
        params.height = height;
        getWindow().setAttributes(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The available height changes when the orientation flips, so the window is resized only
        // then.
        if (orientation != newConfig.orientation) {
            updateWindowSize();

            orientation = newConfig.orientation;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hd_include_dialogtest);

        // Width 30*12.2 = 366 dp, height cap 30*20 = 600 dp, action bar 30*1.6 = 48 dp, each
        // converted to pixels.
        dialogWidth = ScreenUtil.dpToPx(30*12.2f,this);
        maxDialogHeight = ScreenUtil.dpToPx(30*20f,this);
        actionBarHeight = ScreenUtil.dpToPx(30*1.6f,this);

        orientation = getResources().getConfiguration().orientation;

        updateWindowSize();

        netTestView = (ViewNetConnectTest)findViewById(R.id.viewNetTest);
        netTestView.init();
        netTestView.setDividerColor(R.color.divider);

        //请求参数
        int mid = getIntent().getIntExtra("extra_mid", 0);
        int cid = getIntent().getIntExtra("extra_cid", 0);

        netTestView.start(mid, cid);
    }

    @Override
    protected void onDestroy() {
        if ( netTestView != null ) {
            netTestView.cancel();
            netTestView.release();
        }
        super.onDestroy();
    }
}
