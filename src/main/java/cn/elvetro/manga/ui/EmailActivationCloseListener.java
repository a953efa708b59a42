/*
 * Click listener that calls finish on the ActivityEmailActivation it was built with, closing that
 * screen on tap.
 */
package cn.elvetro.manga.ui;

import android.view.View;

class EmailActivationCloseListener implements View.OnClickListener {
    final ActivityEmailActivation activity;

    EmailActivationCloseListener(ActivityEmailActivation activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
