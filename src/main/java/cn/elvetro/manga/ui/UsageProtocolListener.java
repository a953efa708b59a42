package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * 同意用户协议: stores the consent that AppPrefs.isUserAllowUsageProtocol reads and carries on
 * with the start.
 */
class UsageProtocolListener implements DialogInterface.OnClickListener {
    final ActivityStartup activity;

    UsageProtocolListener(ActivityStartup activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putBoolean("userAllowUsageProtocol_v2", true).apply();
        ActivityStartup.continueAfterAgreement(activity);
    }
}
