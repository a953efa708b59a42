/*
 * Edits the signed-in user's introduction text. The box is filled from UserManager, and a watcher
 * keeps a remaining-characters counter and clears the error line. The save button, handled in
 * onClick, sends the text through MangaApi.setUserInfo with the "intro" type via IntroSaveTask.
 * The task shows the progress dialog first and hides it when done. On a zero retCode it stores the
 * text on the local user, calls saveUserScore and notifyLogout, and finishes. Unchanged text is
 * refused locally, empty text is ignored, and onDestroy cancels any pending save.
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

public class ActivityEditIntroduction extends BukaTranslucentActivity implements View.OnClickListener {

    private EditText introEdit;
    private TextView errorView;
    private TextView counterView;

    private ProgressDialog progressDialog;
    private IntroSaveTask saveTask;

    private String originalIntro;

    /**
     * Created with the activity but only attached in onCreate, because it writes to errorView and
     * counterView, which must be looked up first.
     */
    private IntroCounterWatcher counterWatcher = new IntroCounterWatcher();

    private class IntroSaveTask extends ThreadPoolTask<Void, Void, SimpleResult> {
        private String introText;

        public IntroSaveTask(String introText) {
            this.introText = introText;
        }

        @Override
        protected SimpleResult doInBackground(Void... params) {
            return new MangaApi().setUserInfo(UserManager.getInstance().getUser().getUserKey(), "intro", this.introText);
        }

        @Override
        protected void onPostExecute(SimpleResult result) {
            super.onPostExecute(result);
            ActivityEditIntroduction.this.hideProgress();
            // A null result and any nonzero retCode both count as failure, and the screen stays
            // open for another try.
            if (result == null || result.retCode != 0) {
                Toast.makeText(ActivityEditIntroduction.this, 2131691091, Toast.LENGTH_LONG).show();
            } else {
                UserManager.getInstance().getUser().setIntro(this.introText);
                UserManager.getInstance().saveUserScore(ActivityEditIntroduction.this);
                UserManager.getInstance().notifyLogout();
                Toast.makeText(ActivityEditIntroduction.this, 2131691092, Toast.LENGTH_LONG).show();
                ActivityEditIntroduction.this.finish();
            }
            // Called on both paths with the raw result, which may be null.
            FileUtil.showDialogFor(ActivityEditIntroduction.this, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityEditIntroduction.this.showProgress();
        }
    }

    /**
     * After every change it clears the error line and shows 120 minus the current length. For
     * example, 45 characters shows 75.
     */
    private class IntroCounterWatcher implements TextWatcher {
        IntroCounterWatcher() {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            ActivityEditIntroduction.this.errorView.setText("");
            ActivityEditIntroduction.this.counterView.setText(String.valueOf(120 - editable.length()));
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * The dialog is created on first use and reused for later saves.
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
     * Only the save button id is handled, and other views passed here are ignored. Empty text
     * returns silently, and text equal to originalIntro shows an error and returns. Anything else
     * starts a save.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == 2131297490) {
            String strNick = ActivityLauncher.getText(this.introEdit);
            if (!TextUtils.isEmpty(strNick)) {
                if (strNick.equals(this.originalIntro)) {
                    this.errorView.setText(2131690317);
                    return;
                }
                // An earlier save still in flight is cancelled, so saveTask only holds the newest
                // request.
                if (this.saveTask != null) {
                    this.saveTask.cancel(true);
                }
                (this.saveTask = new IntroSaveTask(strNick)).executeOnThreadPool(new Void[0]);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492924);
        ((Toolbar) findViewById(2131297743)).setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityEditIntroduction.this.finish();
            }
        });
        this.errorView = (TextView) findViewById(2131296731);
        this.counterView = (TextView) findViewById(2131297220);
        this.introEdit = (EditText) findViewById(2131296905);
        // Attach the watcher only after errorView and counterView are found. The setText below
        // fires it, which sets the counter for the prefilled text at once.
        this.introEdit.addTextChangedListener(this.counterWatcher);
        this.originalIntro = UserManager.getInstance().getUser().getIntro();
        this.introEdit.setText(this.originalIntro);
        // The cursor goes to the end of the prefilled text, clamped to 120, the same limit the
        // counter counts down from.
        int length = this.originalIntro.length();
        if (length >= 120) {
            length = 120;
        }
        this.introEdit.setSelection(length);
        findViewById(2131297490).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels and clears a pending save when the activity is destroyed.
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
}
