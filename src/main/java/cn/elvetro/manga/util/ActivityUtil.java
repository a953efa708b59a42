package cn.elvetro.manga.util;

import android.app.Activity;
import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityMain;

/**
 * Screen helpers.
 */
public class ActivityUtil {
    /**
     * Back to the main screen, closing the screens opened above it.
     */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
