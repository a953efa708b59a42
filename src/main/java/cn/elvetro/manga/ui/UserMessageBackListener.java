package cn.elvetro.manga.ui;

import android.view.View;

/**
 * The messages screen's back button, behaving like the system back key.
 */
class UserMessageBackListener implements View.OnClickListener {
    final ActivityUserMessage activity;

    UserMessageBackListener(ActivityUserMessage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
