package cn.elvetro.manga.md.fragment;

import android.os.SystemClock;

import app.stat.event.PageEvent;

/**
 * Times how long a ReportablePage stays on screen and sends each span as a PageEvent named by the
 * page. onVisibilityChanged compares the page's current isShown with the incoming value: a change
 * from hidden to visible records a start, and a change from visible to hidden reports; a startTime
 * of zero means no interval is open.
 */
public class ViewDurationTracker {
    private long startTime;
    private ReportablePage source;

    public ViewDurationTracker(ReportablePage source) {
        this.source = source;
    }

    private boolean isSourceVisible() {
        return source.isShown();
    }

    private void reportDuration() {
        long now = SystemClock.elapsedRealtime();
        long duration = now - startTime;

        PageEvent event = new PageEvent(source.getReportName(), duration);
        event.send();
        startTime = 0;
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
        boolean isSourceVisible = isSourceVisible();
        if (isSourceVisible == false
                && isVisibleToUser == true) {
            startTime = SystemClock.elapsedRealtime();
        } else if (startTime != 0
                && isSourceVisible == true
                && isVisibleToUser == false) {

            reportDuration();
        }
    }

    public void report() {
        if (isSourceVisible())
            reportDuration();
    }

    /**
     * resume and report let the owner open and close an interval outside visibility changes, each
     * only while the page is shown.
     */
    public void resume() {
        if (isSourceVisible()) {
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
