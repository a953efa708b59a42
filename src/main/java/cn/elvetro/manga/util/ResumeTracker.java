package cn.elvetro.manga.util;

import android.app.Activity;

import cn.elvetro.manga.logic.StatsReporter;

/**
 * Process-wide state of the tab screens: reports their resumes and keeps the user's gender
 * (false until the user screen has loaded it).
 */
public class ResumeTracker {
    private static ResumeTracker instance;

    private boolean female = false;

    public static synchronized ResumeTracker getInstance() {
        if (instance == null) {
            instance = new ResumeTracker();
        }
        return instance;
    }

    public void onActivityResume(Activity activity) {
        StatsReporter.onActivityResume(activity, true);
    }

    public boolean isFemale() {
        return female;
    }

    public void setFemale(boolean female) {
        this.female = female;
    }
}
