/*
 * A click runs the message screen's normal back handling, the same as the back key.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

public final class UserMessageBackListener implements View.OnClickListener {

    public final ActivityUserMessage messages;

    @Override
    public final void onClick(View view) {
        messages.onBackPressed();
    }

    public UserMessageBackListener(ActivityUserMessage messages) {
        this.messages = messages;
    }
}
