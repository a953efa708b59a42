/*
 * Turns on test mode through the shared TestModeConfig instance, then shows a long toast to
 * confirm.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.elvetro.manga.logic.TestModeConfig;

class FollowUsConfirmListener implements DialogInterface.OnClickListener {
    final ActivityFollowUs activity;

    FollowUsConfirmListener(ActivityFollowUs activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TestModeConfig.instance.setTestMode(true);
        Toast.makeText(this.activity, 2131690935, Toast.LENGTH_LONG).show();
    }
}
