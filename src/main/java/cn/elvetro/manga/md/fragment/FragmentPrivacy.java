/*
 * Shows two privacy options backed by bits 1 and 2 of the current user's mask. A radio appears
 * checked when its bit is clear. Tapping a row flips its radio at once, then a background task
 * XORs that bit into the mask and sends the new mask to the server. On success the mask is stored
 * locally and notifyLogout is called; the LogoutListener registered in onCreate re-syncs both
 * radios from the mask when notified. On failure the radios are re-synced from the unchanged mask,
 * which undoes the early flip.
 */
package cn.elvetro.manga.md.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.logic.UserManager;
import ui.ActivityLauncher;

public class FragmentPrivacy extends BukaBaseDialogFragment implements View.OnClickListener{

    public static final int DEFAULT_FLAGS = 0;

    private RadioButton option1Radio;
    private RadioButton option2Radio;

    /**
     * One pending task per option. A new tap cancels the earlier unfinished task for the same
     * option before starting another.
     */
    private SaveOptionTask option1Task;
    private SaveOptionTask option2Task;


    private SettingsChangeListener settingsListener = new SettingsChangeListener();

    /**
     * optionFlag is the single mask bit this task toggles, 1 or 2.
     */
    class SaveOptionTask extends ThreadPoolTask {

        private int optionFlag;

        public SaveOptionTask(int flag) {
            this.optionFlag = flag;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Locks on the fragment so the two option tasks do not read and write the mask at the
            // same time; otherwise both could read the same old mask and one toggle would be lost.
            synchronized (FragmentPrivacy.this) {
                int newFlag = optionFlag;
                int oldValue = UserManager.getInstance().getUser().getMask();
                // XOR flips only this bit, e.g. old mask 2 with flag 1 gives 3, and the same flag
                // again gives 2.
                int newValue = oldValue ^ newFlag;

                MangaApi mgbukaApi = new MangaApi();
                BaseResponse response = mgbukaApi.setUserMask(UserManager.getInstance().getUser().getUserKey(), newValue);
                // The local mask changes only after the server accepts the new value, so a failure
                // leaves it as it was.
                if (response != null && response.retCode == 0) {
                    UserManager.getInstance().getUser().setMask(newValue);
                    UserManager.getInstance().saveUserGold(getActivity());
                }
                return response;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            SimpleResult response = (SimpleResult) o;
            super.onPostExecute(response);
            if (response != null && response.retCode == 0) {
                UserManager.getInstance().notifyLogout();
            } else if (response != null && !TextUtils.isEmpty(response.message)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                ActivityLauncher.showDialog(builder, 2131689496, response.message, 2131689722, null);
                // Shows the server message and re-syncs the radios from the unchanged mask,
                // reverting the flip made on tap.
                syncOptionsFromSettings();
            } else {
                String text = getActivity().getString(2131690240);
                Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                syncOptionsFromSettings();
            }
        }
    }

    class SettingsChangeListener implements UserManager.LogoutListener {
        @Override
        public void onLogout() {
            syncOptionsFromSettings();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.getInstance().addListener(settingsListener);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493060, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        option1Radio = (RadioButton) view.findViewById(R.id.option1);
        option2Radio = (RadioButton) view.findViewById(R.id.option2);

        view.findViewById(R.id.option1_layout).setOnClickListener(this);
        view.findViewById(R.id.option2_layout).setOnClickListener(this);

        syncOptionsFromSettings();
    }

    private void syncOptionsFromSettings() {
        int settings = UserManager.getInstance().getUser().getMask();

        // Checked means the bit is clear, e.g. mask 1 leaves option1 unchecked and option2
        // checked.
        boolean checked1 = (1 & settings) != 1;
        option1Radio.setChecked(checked1);

        boolean checked2 = (2 & settings) != 2;
        option2Radio.setChecked(checked2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.option1_layout:
                // Flipped before the request so the tap shows at once; the task's result confirms
                // or reverts it.
                option1Radio.setChecked(!option1Radio.isChecked());
                if (option1Task != null && option1Task.getStatus() != AsyncTask.Status.FINISHED) {
                    option1Task.cancel(true);
                }
                option1Task = new SaveOptionTask(1);
                option1Task.executeOnThreadPool(new Void[0]);
                break;
            case R.id.option2_layout:
                option2Radio.setChecked(!option2Radio.isChecked());
                if (option2Task != null && option2Task.getStatus() != AsyncTask.Status.FINISHED) {
                    option2Task.cancel(true);
                }
                option2Task = new SaveOptionTask(2);
                option2Task.executeOnThreadPool(new Void[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in onCreate and cancels unfinished tasks, so their
        // results do not land on a destroyed fragment.
        UserManager.getInstance().removeListener(settingsListener);
        if (option1Task != null && option1Task.getStatus() != AsyncTask.Status.FINISHED) {
            option1Task.cancel(true);
        }
        if (option2Task != null && option2Task.getStatus() != AsyncTask.Status.FINISHED) {
            option2Task.cancel(true);
        }
    }
}
