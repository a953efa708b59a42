/*
 * A click closes the registration success screen.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class RegistSuccessCloseListener implements View.OnClickListener {
    final ActivityRegistSuccess activity;

    RegistSuccessCloseListener(ActivityRegistSuccess activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
