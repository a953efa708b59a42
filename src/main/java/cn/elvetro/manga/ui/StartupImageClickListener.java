package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.md.model.ad.ComicListPart;

/**
 * 点击开屏图片: opens the main screen and then the splash's link.
 */
class StartupImageClickListener implements View.OnClickListener {
    final ActivityStartup activity;
    final ComicListPart startupInfo;

    StartupImageClickListener(ActivityStartup activity, ComicListPart startupInfo) {
        this.activity = activity;
        this.startupInfo = startupInfo;
    }

    @Override
    public void onClick(View v) {
        activity.handler.removeCallbacks(activity.skipRunnable);
        startupInfo.reportClick();
        activity.startMainActivity(startupInfo.ctrlType, startupInfo.ctrlParam);
    }
}
