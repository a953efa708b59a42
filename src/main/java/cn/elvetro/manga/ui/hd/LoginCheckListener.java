package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.UserManager;

/**
 * Runs after login. When the first box is checked, it queues history sync, may notify the
 * controller, and closes with result 202. Otherwise it starts a background task for the second box.
 */
class LoginCheckListener implements DialogInterface.OnClickListener {
    final HDActivityLogin login;
    final CheckBox checkBox;
    final CheckBox secondCheckBox;

    LoginCheckListener(HDActivityLogin login, CheckBox firstCheckBox, CheckBox secondCheckBox) {
        this.login = login;
        this.checkBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        if (this.checkBox.isChecked()) {
            HistorySyncManager.getInstance().queueAllHistory(UserManager.getInstance().getUser().getUserId());

            // The controller is told of success only when the second box is also checked and a
            // controller exists.
            if (this.secondCheckBox.isChecked() && this.login.loginController != null) {
                this.login.loginController.release();
            }

            HDActivityLogin loginActivity = this.login;

            Toast.makeText(loginActivity, 2131691141, Toast.LENGTH_SHORT).show();
            loginActivity.setResult(202);
            loginActivity.finish();
        } else {
            this.login.new LogoutTask(this.secondCheckBox).executeOnThreadPool();
        }
    }
}
