/*
 * Dialog handler that switches the change-bound-phone screen to verification mode 2, whichever
 * button was pressed. It hides the original-password field, shows the original verification-code
 * row and replaces the method switch label's text. The mode is set before the views change.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.view.View;

class ChangeBindPhoneMethodListener implements DialogInterface.OnClickListener {
    final ActivityChangeBindPhone activity;

    ChangeBindPhoneMethodListener(ActivityChangeBindPhone activityChangeBindPhone) {
        this.activity = activityChangeBindPhone;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.verifyMode = 2;
        this.activity.originalPwdEt.setVisibility(View.GONE);
        this.activity.originalVerCodeLayout.setVisibility(View.VISIBLE);
        // 2131690613 is R.string.change_bind_phone_input_original_method_code
        this.activity.methodSwitchTv.setText(this.activity.getResources().getString(2131690613));
    }
}
