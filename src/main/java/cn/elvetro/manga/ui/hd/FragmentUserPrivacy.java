/*
 * Lets a signed-in user switch two privacy bits of the account mask, each through a clickable row
 * with a checkbox. A click flips the box at once, cancels any unfinished task for that bit and
 * starts a PrivacyUpdateTask. The task XORs its bit into the stored mask and sends the result to
 * the server; on success it stores the new mask and saves the user. onPostExecute then calls
 * notifyLogout, and the fragment's own LogoutListener redraws the boxes from the stored mask; on
 * failure the boxes are re-synced directly after a dialog or toast. The listener is registered in
 * onCreateView and removed in onDestroyView, which also cancels running tasks.
 */
package cn.elvetro.manga.ui.hd;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.logic.UserManager;

public class FragmentUserPrivacy extends BukaHDBaseFragment implements
        View.OnClickListener {
    private HDViewLoadingBox loadingBox;

    public static final int DEFAULT_FLAG = 0;

    private CheckBox flag1CheckBox;
    private CheckBox flag2CheckBox;

    /**
     * One task reference per bit, so a newer click on the same row cancels the older request
     * before starting its own.
     */
    private PrivacyUpdateTask flag1Task;
    private PrivacyUpdateTask flag2Task;

    class PrivacyUpdateTask extends ThreadPoolTask<Void, Void, Object> {
        /**
         * The single bit this task toggles: 1 for the first row, 2 for the second.
         */
        private int flag;

        public PrivacyUpdateTask(int flag) {
            this.flag = flag;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Locking on the fragment serializes the read-modify-write of the mask across both
            // tasks. Without it, with mask 0, both tasks could read 0 and send 1 and 2, and the
            // second write would drop the first bit.
            synchronized (FragmentUserPrivacy.this) {
                // toggle this task's bit in the current mask
                int modifiedFlag = this.flag
                        ^ UserManager.getInstance().getUser().getPrivacyMask();

                MangaApi mangaApi = new MangaApi();
                SimpleResult ret = mangaApi.setUserMask(UserManager.getInstance()
                        .getUser().getUserKey(), modifiedFlag);

                // The local mask changes only on retCode 0, so a failed request leaves the stored
                // mask as it was and refreshCheckBoxes can undo the optimistic flip.
                if (ret != null && ret.retCode == 0) {
                    UserManager.getInstance().getUser().setPrivacyMask(modifiedFlag);
                    UserManager.getInstance().saveUserGold(getActivity());
                }
                return ret;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            BaseResponse ret = (BaseResponse) o;
            if (loadingBox != null) {
                loadingBox.hide();
            }

            if(ret!=null && ret.retCode==0) {
                UserManager.getInstance().notifyLogout();
            }else if(ret!=null && !TextUtils.isEmpty(ret.msg)){
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.sorry)
                        .setMessage(ret.msg)
                        .setPositiveButton(R.string.sure, null)
                        .show();
                refreshCheckBoxes();
            }else{
                // update error
                String err=getActivity().getString(R.string.privacy_update_failed);
                Toast toast = Toast.makeText(getActivity(),
                        err, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
                // Both failure branches re-sync the boxes from the stored mask.
                refreshCheckBoxes();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingBox != null) {
                loadingBox.showLoadingWithText(1000,
                        R.string.operation_in_progress);
            }
        }
    }

    private SettingsChangeListener settingsListener = new SettingsChangeListener();

    class SettingsChangeListener implements UserManager.LogoutListener {
        @Override
        public void onLogout() {
            refreshCheckBoxes();
        }
    }

    private void refreshCheckBoxes() {
        // E.g. mask 2: bit 1 is clear, so box 1 is checked; bit 2 is set, so box 2 is unchecked.
        int mask = UserManager.getInstance().getUser().getPrivacyMask();

        // a set bit in the mask leaves its box unchecked
        boolean checked = (mask & 1) != 1;
        flag1CheckBox.setChecked(checked);

        checked = (mask & 2) != 2;
        flag2CheckBox.setChecked(checked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without a valid login no view is built, so the checkbox fields stay null and no listener
        // is added.
        if (UserManager.getInstance().isLoginValid() == false) {
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_user_privacy_setting,
                container, false);

        v.findViewById(R.id.btnCancel).setOnClickListener(this);
        v.findViewById(R.id.rgPrivacy1).setOnClickListener(this);
        v.findViewById(R.id.rgPrivacy2).setOnClickListener(this);

        flag1CheckBox = ((CheckBox) v.findViewById(R.id.cbPrivacy1));
        flag2CheckBox = ((CheckBox) v.findViewById(R.id.cbPrivacy2));

        loadingBox = (HDViewLoadingBox) v.findViewById(R.id.loadingBox);
        refreshCheckBoxes();

        // Added only after both boxes exist, because onLogout calls refreshCheckBoxes, which
        // writes to them.
        UserManager.getInstance().addListener(settingsListener);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserManager.getInstance().removeListener(settingsListener);
        // cancel(true) also asks an unfinished task's thread to interrupt; a task already inside
        // its locked section still completes its server call.
        if (flag1Task != null
                && flag1Task.getStatus() != AsyncTask.Status.FINISHED) {
            flag1Task.cancel(true);
        }
        if (flag2Task != null
                && flag2Task.getStatus() != AsyncTask.Status.FINISHED) {
            flag2Task.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnCancel: {
            // Flag 0 pops back to the entry named after this class; if none exists the fragment is
            // removed directly.
            if (getActivity().getSupportFragmentManager()
                    .popBackStackImmediate(FragmentUserPrivacy.class.getName(),
                            0) == false) {
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(FragmentUserPrivacy.this)
                        .commit();
            }
            break;
        }
        case R.id.rgPrivacy1: {
            // The box is flipped before the server replies; a failure restores it from the
            // unchanged mask.
            this.flag1CheckBox.setChecked(!this.flag1CheckBox.isChecked());
            if (flag1Task != null
                    && flag1Task.getStatus() != AsyncTask.Status.FINISHED) {
                flag1Task.cancel(true);
            }
            // Bit value 1 is the flag XORed into the mask for the first row.
            flag1Task = new PrivacyUpdateTask(1);
            flag1Task.executeOnThreadPool();
            break;
        }
        case R.id.rgPrivacy2: {
            flag2CheckBox.setChecked(!this.flag2CheckBox.isChecked());
            if (flag2Task != null
                    && flag2Task.getStatus() != AsyncTask.Status.FINISHED) {
                flag2Task.cancel(true);
            }
            // Bit value 2 is the flag XORed into the mask for the second row.
            flag2Task = new PrivacyUpdateTask(2);
            flag2Task.executeOnThreadPool();
            break;
        }
        }
    }

}
