package cn.elvetro.manga.md.fragment;

import android.os.SystemClock;

import app.stat.event.PageEvent;

/**
 * Measures how long a panel is shown, while its host is resumed, and reports it under the panel's
 * tag. startTime 0 means no interval is open.
 */
public class VisibilityTracker {
    private long startTime;
    private PanelCallback panel;

    public VisibilityTracker(PanelCallback panel) {
        this.panel = panel;
    }

    private void report() {
        long duration = SystemClock.elapsedRealtime() - startTime;
        new PageEvent(panel.getSimpleTag(), duration).send();
        startTime = 0;
    }

    /**
     * Must run before the panel's hint changes, so the old hint is compared with the new value.
     */
    public void onVisibleHintChanged(boolean isVisibleToUser) {
        boolean visible = panel.isUserVisible();
        if (!visible && isVisibleToUser) {
            startTime = SystemClock.elapsedRealtime();
        } else if (startTime != 0 && visible && !isVisibleToUser) {
            report();
        }
    }

    public void onHostPause() {
        if (startTime != 0 && panel.isUserVisible()) {
            report();
        }
    }

    public void onHostResume() {
        if (panel.isUserVisible()) {
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
