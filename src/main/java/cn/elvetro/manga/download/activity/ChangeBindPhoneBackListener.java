/*
 * Back button for the change-bound-phone screen; a click finishes ActivityChangeBindPhone at once,
 * without onBackPressed.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class ChangeBindPhoneBackListener implements View.OnClickListener {
    final ActivityChangeBindPhone activity;

    ChangeBindPhoneBackListener(ActivityChangeBindPhone activityChangeBindPhone) {
        this.activity = activityChangeBindPhone;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
