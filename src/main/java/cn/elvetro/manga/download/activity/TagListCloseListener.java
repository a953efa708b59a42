/*
 * Closes the tag list screen when the view is clicked.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class TagListCloseListener implements View.OnClickListener {
    final ActivityTagList activity;

    TagListCloseListener(ActivityTagList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
