/*
 * Counts presses in the activity's mode field. Each press raises mode until it passes 3. At 2 it
 * shows one message in versionText; at 3 it shows another and posts blinkTask after 100 ms. Later
 * presses change nothing.
 */
package cn.elvetro.manga.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchCounterListener implements View.OnTouchListener {
    final ActivityBukaInfo2 activity;

    TouchCounterListener(ActivityBukaInfo2 activity){
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.activity.mode>3) {
                return false;
            }
            activity.mode++;
            if (this.activity.mode==2) {
                activity.versionText.setText("干什么点人家两下!!");
            }
            if (this.activity.mode==3) {
                activity.versionText.setText("闪瞎你~~");
                activity.handler.postDelayed(activity.blinkTask, 100);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
