/*
 * Broadcast receiver that copies battery-changed broadcasts onto the progress bar held by a
 * ViewReadInfo, using the battery scale as the bar maximum and the level as its progress.
 */
package cn.elvetro.manga.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver {
    final ViewReadInfo info;

    BatteryReceiver(ViewReadInfo info) {
        this.info = info;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the progress bar exists are dropped.
        if (info.progressBar == null) {
            return;
        }
        String action = intent.getAction();

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Scale defaults to 100 when absent, so a level of 57 sent with no scale shows as 57
            // of 100.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            info.progressBar.setMax(scale);
            info.progressBar.setProgress(level);
        }
    }
}
