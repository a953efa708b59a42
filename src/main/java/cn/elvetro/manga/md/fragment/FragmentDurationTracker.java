/*
 * Measures how long a fragment stays visible and sends each span as a PageEvent tagged with the
 * page name. onVisibilityChanged compares the fragment's current user-visible hint with the
 * incoming value, so a change from hidden to visible opens an interval and a change from visible
 * to hidden closes and reports it. A startTime of zero marks that no interval is open. setEnabled,
 * reportIfVisible and startIfVisible let the owner open or close an interval outside visibility
 * changes.
 */
package cn.elvetro.manga.md.fragment;

import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.stat.event.PageEvent;

public class FragmentDurationTracker {
    private boolean enabled = true;
    private long startTime;
    private Fragment fragment;
    private String pageName;

    public FragmentDurationTracker(Fragment fragment, String pageName) {
        this.fragment = fragment;
        this.pageName = pageName;
    }

    private boolean isFragmentVisible() {
        return fragment.getUserVisibleHint();
    }

    private void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    private void report() {
        long now = SystemClock.elapsedRealtime();
        long duration = now - startTime;

        PageEvent event = new PageEvent(pageName, duration);
        event.send();

        Log.d("reporter", pageName + "  " + duration);
        // Zero marks the interval closed, so the report paths guarded by startTime != 0 do nothing
        // until start runs again.
        startTime = 0;
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
        boolean isSourceVisible = isFragmentVisible();
        if (isSourceVisible == false
                && isVisibleToUser == true
                && enabled) {
            start();
        } else if (startTime != 0
                && isSourceVisible == true
                && isVisibleToUser == false
                && enabled) {
            report();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling always opens a fresh interval, even while the fragment is hidden; disabling
        // reports any open one.
        if (enabled == true) {
            start();
        } else if (startTime != 0) {
            report();
        }
    }

    /**
     * Reports only when an interval is open, so calling this twice reports once.
     */
    public void reportIfVisible() {
        if (isFragmentVisible()
                && startTime != 0
                && enabled)
            report();
    }

    public void startIfVisible() {
        if (isFragmentVisible()
                && enabled)
            start();
    }
}
