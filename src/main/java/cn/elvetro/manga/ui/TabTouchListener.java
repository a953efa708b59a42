package cn.elvetro.manga.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a tab of the main tab strip its pressed background while it is touched; the click itself
 * is left to the tab's click listener.
 */
class TabTouchListener implements View.OnTouchListener {
    final ActivityMain activity;

    TabTouchListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.setTabSelected(v.getId(), true, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.setTabSelected(v.getId(), false, true);
                break;
        }
        return false;
    }
}
