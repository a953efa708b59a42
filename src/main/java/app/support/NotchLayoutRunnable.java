package app.support;

import android.view.View;
import android.view.WindowInsets;

/**
 * Posted on the decor view on Android 9 and later: once the view is attached, its window insets
 * tell whether the display has a cutout, and the answer is kept in SettingsHolder.notchSupported.
 */
class NotchLayoutRunnable implements Runnable {
    private final View rootView;

    NotchLayoutRunnable(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void run() {
        WindowInsets insets = rootView.getRootWindowInsets();
        SettingsHolder.notchSupported = insets != null && insets.getDisplayCutout() != null;
    }
}
