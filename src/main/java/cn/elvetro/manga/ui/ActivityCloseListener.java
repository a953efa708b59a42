/*
 * Click listener that closes the given ActivityTest by calling finish on it whenever the view it
 * is attached to is tapped.
 */
package cn.elvetro.manga.ui;

import android.view.View;

public final class ActivityCloseListener implements View.OnClickListener {

    public final ActivityTest activityTest;

    @Override
    public final void onClick(View view) {
        activityTest.finish();
    }

    public ActivityCloseListener(ActivityTest activityTest) {
        this.activityTest = activityTest;
    }
}
