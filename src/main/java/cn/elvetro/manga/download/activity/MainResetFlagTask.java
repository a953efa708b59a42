package cn.elvetro.manga.download.activity;

import java.util.TimerTask;

/**
 * Timer task that clears ActivityMain.backPressedOnce when it fires; it runs on the Timer's
 * thread, not the UI thread.
 */
class MainResetFlagTask extends TimerTask {
    final ActivityMain activity;

    MainResetFlagTask(ActivityMain activityMain) {
        this.activity = activityMain;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        this.activity.backPressedOnce = false;
    }
}
