/*
 * After the account-deletion dialog closes, returns to the main screen, logs the user out and
 * finishes the deletion screen.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;

import cn.elvetro.manga.logic.UserManager;

class DeleteAccountDismissListener implements DialogInterface.OnDismissListener {
    /**
     * The task gives access to the deletion activity through its activity field.
     */
    final ActivityDeleteAccount.DeleteAccountTask holder;

    DeleteAccountDismissListener(ActivityDeleteAccount.DeleteAccountTask holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent iMain = new Intent(this.holder.activity.activityContext, ActivityMain.class);
        iMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With SINGLE_TOP and CLEAR_TOP, an existing main activity is reused and any activities
        // above it are removed.
        iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.holder.activity.startActivity(iMain);

        // Logout uses the activity context, so it runs before finish().
        UserManager.getInstance().logout(this.holder.activity.activityContext);
        this.holder.activity.finish();
    }
}
