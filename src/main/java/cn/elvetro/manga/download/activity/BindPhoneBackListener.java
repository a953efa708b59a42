/*
 * Back button for the bind-phone screen: a click finishes ActivityBindPhone directly instead of
 * going through onBackPressed.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class BindPhoneBackListener implements View.OnClickListener {
    final ActivityBindPhone activity;

    BindPhoneBackListener(ActivityBindPhone activityBindPhone) {
        this.activity = activityBindPhone;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.finish();
    }
}
