package cn.elvetro.manga.b;

import android.app.Activity;
import android.content.Intent;

import cn.elvetro.manga.ui.ActivityFeedbackCenter;

/**
 * Opens the help screen: the common problems and the feedback.
 */
public class HelpLauncher {
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityFeedbackCenter.class));
    }
}
