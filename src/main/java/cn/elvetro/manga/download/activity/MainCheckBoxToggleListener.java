package cn.elvetro.manga.download.activity;

import android.view.View;
import android.widget.CheckBox;

/**
 * Flips the held CheckBox on every click, letting a separate view toggle the box; the activity
 * argument is not kept.
 */
class MainCheckBoxToggleListener implements View.OnClickListener {
    final CheckBox checkBox;

    MainCheckBoxToggleListener(ActivityMain activityMain, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.checkBox.setChecked(!this.checkBox.isChecked());
    }
}
