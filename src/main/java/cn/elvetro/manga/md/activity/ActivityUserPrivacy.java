/*
 * Lets the user switch two privacy settings, each one bit of the user's privacy value: bit 1 backs
 * the first radio and bit 2 the second. A click flips the radio at once and starts a
 * PrivacyUpdateTask, which XORs the bit into the stored value, sends the new value to the server
 * and saves it locally on success. Afterwards the radios are redrawn from the stored value, either
 * through PrivacySettingsListener or directly on failure, which undoes the early flip. The
 * listener is registered in onCreate and removed in onDestroy, where unfinished tasks are also
 * cancelled.
 */
package cn.elvetro.manga.md.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.CategoryRequest;
import cn.elvetro.manga.logic.RequestResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

public class ActivityUserPrivacy extends BukaTranslucentActivity implements
        View.OnClickListener {

    private RadioButton firstPrivacyRadio;
    private RadioButton secondPrivacyRadio;
    private PrivacyUpdateTask firstTask;
    private PrivacyUpdateTask secondTask;

    private PrivacySettingsListener settingsListener = new PrivacySettingsListener(this);

    /**
     * Runs on a pool thread and is synchronized on the activity, so the two tasks cannot both read
     * the same old value and have the second write drop the first bit. Example: privacy 0 with
     * flag 2 sends 2, and flag 2 again sends 0. The local user changes only when the server
     * answers code 0.
     */
    private synchronized RequestResult
            updatePrivacy(int privacyFlag) {
        int privacy = UserManager.getInstance().getUser().getPrivacy();
        privacy = privacy ^ privacyFlag;
        RequestResult r = new CategoryRequest()
                .setPrivacy(UserManager.getInstance().getUser()
                        .getUserId(), privacy);
        if (r != null && r.code == 0) {
            UserManager.getInstance().getUser()
                    .setPrivacy(privacy);
            UserManager.getInstance().saveUser(this);
        }
        return r;
    }

    private void showMessage(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_info);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.action_ok, null);
        builder.show();
    }

    final void refreshChecks() {
        int privacy = UserManager.getInstance().getUser().getPrivacy();
        // A set bit means the setting is off, so a radio is checked when its bit is clear; privacy
        // 1 checks only the second radio.
        boolean checked = (privacy & 1) != 1;
        firstPrivacyRadio.setChecked(checked);

        checked = (privacy & 2) != 2;
        secondPrivacyRadio.setChecked(checked);
    }

    private void toggleFirstPrivacy(){
        // The radio flips before the server answers; refreshChecks sets it back if the update
        // fails.
        firstPrivacyRadio.setChecked(!firstPrivacyRadio.isChecked());
        // An unfinished request for the same bit is cancelled before the new one starts.
        if (firstTask != null
                && firstTask.getStatus() != AsyncTask.Status.FINISHED) {
            firstTask.cancel(true);
        }
        firstTask = new PrivacyUpdateTask(this, 1);
        firstTask.executeOnThreadPool((Object[]) new Void[0]);
    }

    private void toggleSecondPrivacy(){
        secondPrivacyRadio.setChecked(!secondPrivacyRadio.isChecked());
        if (secondTask != null
                && secondTask.getStatus() != AsyncTask.Status.FINISHED) {
            secondTask.cancel(true);
        }
        secondTask = new PrivacyUpdateTask(this, 2);
        secondTask.executeOnThreadPool((Object[]) new Void[0]);
    }

    public void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new PrivacyBackClickListener(this));
        firstPrivacyRadio = (RadioButton) findViewById(R.id.first_privacy_radio);
        secondPrivacyRadio = (RadioButton) findViewById(R.id.second_privacy_radio);

        findViewById(R.id.first_privacy).setOnClickListener(this);
        findViewById(R.id.second_privacy).setOnClickListener(this);
        // The radios start from the stored privacy value.
        refreshChecks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_privacy:
                toggleFirstPrivacy();
                break;

            case R.id.second_privacy:
                toggleSecondPrivacy();
                break;
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        initViews();

        // Registered so that a successful update, which notifies the logout listeners, redraws the
        // radios.
        UserManager.getInstance().addListener(settingsListener);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After removal no redraw reaches this destroyed screen.
        UserManager.getInstance().removeListener(settingsListener);

        // Unfinished tasks are cancelled so they do not work on a destroyed activity.
        if (firstTask != null
                && firstTask.getStatus() != AsyncTask.Status.FINISHED) {
            firstTask.cancel(true);
        }

        if (secondTask != null
                && secondTask.getStatus() != AsyncTask.Status.FINISHED) {
            secondTask.cancel(true);
        }
    }

    /**
     * Flips one privacy bit on the server; on success the logout listeners are told, which
     * redraws the radios here.
     */
    static class PrivacyUpdateTask extends ThreadPoolTask<Object, Void, RequestResult> {
        private final ActivityUserPrivacy activity;
        private final int flag;

        PrivacyUpdateTask(ActivityUserPrivacy activity, int flag) {
            this.activity = activity;
            this.flag = flag;
        }

        @Override
        protected RequestResult doInBackground(Object... params) {
            // The bit to flip is fixed when the task is made: 1 or 2.
            return activity.updatePrivacy(flag);
        }

        @Override
        protected void onPostExecute(RequestResult r) {
            // Code 0 means the server took the change and updatePrivacy already stored and saved
            // it.
            if (r != null && r.code == 0) {
                UserManager.getInstance().notifyLogout();
            } else {
                activity.showMessage(activity.getString(R.string.privacy_update_failed));
                activity.refreshChecks();
            }
        }
    }

    /**
     * Redraws the radios from the stored value whenever UserManager notifies its logout listeners.
     */
    static class PrivacySettingsListener implements UserManager.LogoutListener {
        private final ActivityUserPrivacy activity;

        PrivacySettingsListener(ActivityUserPrivacy activity) {
            this.activity = activity;
        }

        @Override
        public void onLogout() {
            activity.refreshChecks();
        }
    }

    /**
     * Toolbar back only finishes; any running tasks are cancelled later in onDestroy.
     */
    static class PrivacyBackClickListener implements View.OnClickListener {
        private final ActivityUserPrivacy activity;

        PrivacyBackClickListener(ActivityUserPrivacy activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
