package cn.elvetro.manga.download.activity;

import android.view.View;

/**
 * Back button for the system message screen: a click finishes ActivitySystemMessage directly
 * instead of going through onBackPressed.
 */
public final class SystemMessageBackListener implements View.OnClickListener {
    public final ActivitySystemMessage activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }

    public SystemMessageBackListener(ActivitySystemMessage activitySystemMessage) {
        this.activity = activitySystemMessage;
    }
}
