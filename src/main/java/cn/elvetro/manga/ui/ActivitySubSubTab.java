/*
 * Activity base that keeps a set of views; adding a view already in the set returns false, and so
 * does removing one that is not in it.
 */
package cn.elvetro.manga.ui;

import android.view.View;

import java.util.HashSet;

public class ActivitySubSubTab extends BukaBaseActivity {

    private HashSet trackedViews = new HashSet();

    public boolean addTrackedView(View v) {
        return trackedViews.add(v);
    }

    public boolean removeTrackedView(View v) {
        return trackedViews.remove(v);
    }

    public HashSet getTrackedViews() {
        return trackedViews;
    }
}
