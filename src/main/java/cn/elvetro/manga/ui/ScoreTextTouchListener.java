package cn.elvetro.manga.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Counts taps on the id text of the info screen; the third tap starts the screen's update task.
 */
class ScoreTextTouchListener implements View.OnTouchListener {
    final ActivityBukaInfo activity;
    final TextView scoreText;

    ScoreTextTouchListener(ActivityBukaInfo activity, TextView scoreText) {
        this.activity = activity;
        this.scoreText = scoreText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Taps after the third are ignored; false leaves the event to the text's links.
            if (activity.retryCount > 2) {
                return false;
            }
            activity.retryCount++;
            if (activity.retryCount == 3) {
                activity.handler.postDelayed(activity.updateTask, 100);
            }
        }
        return false;
    }
}
