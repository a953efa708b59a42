/*
 * Dialog handler on the login screen that branches on two check boxes. With remindLogin ticked it
 * queues all history for sync under the current user's id. It also releases thirdPartyLogin when
 * remindRegist is ticked and one exists, then completes through onLoginSuccess. Otherwise a
 * ResetSessionTask runs on the thread pool with the remindRegist box.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.UserManager;

class UserLoginConfirmListener implements DialogInterface.OnClickListener {
    final ActivityUserLogin activity;
    final CheckBox remindLogin;
    final CheckBox remindRegist;

    UserLoginConfirmListener(ActivityUserLogin activityUserLogin, CheckBox remindLogin, CheckBox remindRegist) {
        this.activity = activityUserLogin;
        this.remindLogin = remindLogin;
        this.remindRegist = remindRegist;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel rather than dismiss, so any cancel listener on the dialog runs as well.
        dialogInterface.cancel();
        if (this.remindLogin.isChecked()) {
            HistorySyncManager.getInstance().queueAllHistory(UserManager.getInstance().getUser().getId());
            if (this.remindRegist.isChecked() && this.activity.thirdPartyLogin != null) {
                this.activity.thirdPartyLogin.release();
            }
            ActivityUserLogin.onLoginSuccess(this.activity);
            return;
        }
        this.activity.new ResetSessionTask(this.remindRegist).executeOnThreadPool(new Void[0]);
    }
}
