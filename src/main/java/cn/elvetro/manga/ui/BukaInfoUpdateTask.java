package cn.elvetro.manga.ui;

import android.graphics.Color;

/**
 * Toggles the info screen's background between green and red every 100 ms until the screen goes.
 */
class BukaInfoUpdateTask implements Runnable {
    final ActivityBukaInfo activity;
    private boolean on;

    BukaInfoUpdateTask(ActivityBukaInfo activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isDestroyed || activity.handler == null) {
            return;
        }
        on = !on;
        activity.rootLayout.setBackgroundColor(on ? Color.GREEN : Color.RED);
        activity.handler.postDelayed(this, 100);
    }
}
