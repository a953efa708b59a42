package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * 不同意用户协议: the app closes without going on.
 */
class AgreementDeclineListener implements DialogInterface.OnClickListener {
    final ActivityStartup activity;

    AgreementDeclineListener(ActivityStartup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
