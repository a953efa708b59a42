package cn.elvetro.manga.md.activity;

import android.view.View;

/**
 * Closes the screen from the toolbar's navigation button.
 */
class TopicThreadBackClickListener implements View.OnClickListener {
    final ActivityMyTopicThread activity;

    TopicThreadBackClickListener(ActivityMyTopicThread activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
