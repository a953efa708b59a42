package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Closes the given activity on any click.
 */
public final class FinishOnClickListener implements View.OnClickListener {

    public final ActivityAppList activity;

    public FinishOnClickListener(ActivityAppList activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
