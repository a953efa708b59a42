/*
 * Lets the signed-in user change their area field. The edit box is filled from the current user,
 * and the save button checks the text before AreaSaveTask sends it through MangaApi.setUserInfo
 * under the "area" type. The task shows a shared progress dialog before the request and hides it
 * afterwards. On a zero retCode it writes the new value into the UserManager user, calls
 * saveUserAvatar and notifyLogout, and closes the screen. A text watcher clears the error line on
 * every edit, only one save task is kept in saveTask at a time, and onDestroy cancels it.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import ui.ActivityLauncher;

public class ActivityEditFrom extends BukaTranslucentActivity {

    private EditText areaEdit;
    private TextView errorView;

    /**
     * Area read from the user in onCreate. submitArea compares against it, so an unchanged value
     * is refused without any request.
     */
    private String originalArea;

    private ProgressDialog progressDialog;
    /**
     * Latest save request, or null. It is replaced on each submit and cancelled in onDestroy.
     */
    private AreaSaveTask saveTask;

    /**
     * Clears the error line after any edit, so a rejection shown by submitArea disappears as soon
     * as the user types.
     */
    private class AreaErrorResetWatcher implements TextWatcher {

        AreaErrorResetWatcher() {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            setErrorText("");
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * Carries the field type and the new value. The value is kept so onPostExecute can write the
     * same string into the local user once the server accepts it.
     */
    private class AreaSaveTask extends ThreadPoolTask<Void, Void, SimpleResult> {
        private String type;
        private String value;

        public AreaSaveTask(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        protected SimpleResult doInBackground(Void... params) {
            return new MangaApi().setUserInfo(UserManager.getInstance().getUser().getUserKey(), this.type, this.value);
        }

        @Override
        protected void onPostExecute(SimpleResult result) {
            super.onPostExecute(result);
            ActivityEditFrom.this.hideProgress();
            // A null result and any nonzero retCode are both treated as failure, and the activity
            // stays open so the user can try again.
            if (result == null || result.retCode != 0) {
                Toast.makeText(ActivityEditFrom.this, 2131691091, Toast.LENGTH_LONG).show();
            } else {
                UserManager.getInstance().getUser().setArea(this.value);
                UserManager.getInstance().saveUserAvatar(ActivityEditFrom.this);
                UserManager.getInstance().notifyLogout();
                Toast.makeText(ActivityEditFrom.this, 2131691092, Toast.LENGTH_LONG).show();
                ActivityEditFrom.this.finish();
            }
            // Runs on both the success and failure paths, after the toast, with a result that may
            // be null.
            FileUtil.showDialogFor(ActivityEditFrom.this, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityEditFrom.this.showProgress();
        }
    }

    /**
     * Builds the dialog lazily on the first save and reuses it afterwards, so repeated submits
     * don't create new dialogs.
     */
    private void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog.show(this, null, getString(2131691093), true);
        } else {
            this.progressDialog.show();
        }
    }

    private void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Empty input does nothing and shows no message. Input equal to originalArea sets an error,
     * and any other text starts a save. For example, with originalArea "North", submitting "North"
     * shows the error while "South" sends a request.
     */
    private void submitArea() {
        boolean finalSaveEnable = false;
        String strNick = ActivityLauncher.getText(this.areaEdit);
        if (!TextUtils.isEmpty(strNick)) {
            if (!strNick.equals(this.originalArea)) {
                finalSaveEnable = true;
            } else {
                this.errorView.setText(2131690316);
            }
        }
        if (finalSaveEnable) {
            String v = ActivityLauncher.getText(this.areaEdit);
            // Cancel any earlier save before replacing the reference, so saveTask points only at
            // the newest request.
            if (this.saveTask != null) {
                this.saveTask.cancel(true);
            }
            (this.saveTask = new AreaSaveTask("area", v)).executeOnThreadPool(new Void[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492923);
        ((Toolbar) findViewById(2131297743)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityEditFrom.this.finish();
            }
        });
        findViewById(2131297490).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityEditFrom.this.submitArea();
            }
        });
        this.areaEdit = (EditText) findViewById(2131296806);
        this.areaEdit.addTextChangedListener(new AreaErrorResetWatcher());
        this.errorView = (TextView) findViewById(2131296731);
        this.originalArea = UserManager.getInstance().getUser().getArea();
        this.areaEdit.setText(this.originalArea);
        // Place the cursor after the prefilled text but no further than position 10. A 4-character
        // area puts it at 4, and a 15-character one at 10.
        int textLength = this.originalArea.length();
        if (textLength >= 10) {
            textLength = 10;
        }
        this.areaEdit.setSelection(textLength);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.saveTask != null) {
            this.saveTask.cancel(true);
            this.saveTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setErrorText(String error) {
        this.errorView.setText(error);
    }
}
