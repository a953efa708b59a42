/*
 * Click handler that moves the startup screen on to the main screen by calling goToMain.
 */
package cn.elvetro.manga.ui;

import android.view.View;

class StartupClickListener implements View.OnClickListener{
    final ActivityStartup startup;

    StartupClickListener(ActivityStartup startup) {
        this.startup = startup;
    }

    @Override
    public void onClick(View v) {
        this.startup.goToMain();
    }
}
