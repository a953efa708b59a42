/*
 * Click handler that closes the given activity by calling finish, whichever view was tapped.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.view.View;

public final class FinishOnClickListener implements View.OnClickListener {

    public final Activity activity;

    public FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
