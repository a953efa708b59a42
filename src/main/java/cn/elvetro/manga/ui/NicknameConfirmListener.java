package cn.elvetro.manga.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

/**
 * Confirms the nickname dialog: a changed, non-empty nickname is sent to the server.
 */
class NicknameConfirmListener implements DialogInterface.OnClickListener {
    final ActivityEditUserInfo activity;
    final EditText input;
    final String nickname;

    NicknameConfirmListener(ActivityEditUserInfo activity, EditText input, String nickname) {
        this.activity = activity;
        this.input = input;
        this.nickname = nickname;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = input.getText().toString().trim();
        if (newName.length() == 0 || newName.equals(nickname)) {
            return;
        }
        if (activity.loadInfoTask != null && activity.loadInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            activity.loadInfoTask.cancel(true);
        }
        activity.loadInfoTask = new InfoEditTask(activity, newName);
        activity.loadInfoTask.start((Object[]) new Void[]{});
    }
}
