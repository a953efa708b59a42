/*
 * Opens the system App Info screen for this package when the dialog button is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AppSettingsOpenListener implements DialogInterface.OnClickListener {
    final ActivityPayForOrder activity;

    AppSettingsOpenListener(ActivityPayForOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package:" scheme plus the package name tells the settings screen which app's
        // details to show.
        intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
        this.activity.startActivity(intent);
    }
}
