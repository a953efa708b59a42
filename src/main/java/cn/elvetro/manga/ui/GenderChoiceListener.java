package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Handles the gender dialog of the profile screen: list positions 0 and 1 are genders 1 and 2.
 */
class GenderChoiceListener implements DialogInterface.OnClickListener {
    final ActivityEditUserInfo activity;
    final int gender;

    GenderChoiceListener(ActivityEditUserInfo activity, int gender) {
        this.activity = activity;
        this.gender = gender;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int newGender = which + 1;
        // Picking the gender already stored sends no request.
        if (newGender == gender) {
            return;
        }
        if (activity.pendingTask != null && activity.pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
            activity.pendingTask.cancel(true);
        }
        activity.pendingTask = new ProfileEditTask(activity, newGender);
        activity.pendingTask.start((Object[]) new Void[]{});
    }
}
