/*
 * Handles a pick from the profile editor's gender list. It closes the dialog and turns the index
 * into a gender code: index 0 gives 1, index 1 gives 2. An update of the "gender" field starts
 * only when that code differs from the stored one, and any earlier update task is cancelled first.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

class GenderChoiceListener implements DialogInterface.OnClickListener {
    final ActivityUserEditor activity;

    GenderChoiceListener(ActivityUserEditor activityUserEditor) {
        this.activity = activityUserEditor;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        int gender = i + 1;
        if (this.activity.userInfo.getGender() == gender) {
            return;
        }
        if (this.activity.updateUserFieldTask != null) {
            this.activity.updateUserFieldTask.cancel(true);
        }
        this.activity.updateUserFieldTask = this.activity.new UpdateUserFieldTask("gender", String.valueOf(gender));
        this.activity.updateUserFieldTask.executeOnThreadPool(new Void[0]);
    }
}
