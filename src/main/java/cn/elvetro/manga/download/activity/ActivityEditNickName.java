/*
 * Edits a nickname in one of two modes chosen in onCreate. With a valid login it reads and writes
 * the UserManager user. Otherwise it needs a token from the intent, plus an optional error message
 * and starting nickname, and finishes at once if the token is missing. submitNickName checks the
 * text and starts NickNameSaveTask, which sends it with the "name" type through
 * MangaApi.setUserInfo, keyed by either the user key or the token. On a zero retCode the new name
 * goes back to the caller under "key_new_nick_name" with RESULT_OK, and local user state is
 * updated only in the logged-in mode.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

import com.handmark.pulltorefresh.library.R;

import ui.ActivityLauncher;

public class ActivityEditNickName extends BukaTranslucentActivity {

    private EditText nickEdit;
    private TextView errorView;

    private ProgressDialog progressDialog;
    private NickNameSaveTask saveTask;
    private String originalNick;
    /**
     * Set once in onCreate and read by the save task to choose the request key and whether the
     * local user is updated.
     */
    private boolean loggedIn = false;
    /**
     * Token from the intent, used as the request key only when loggedIn is false.
     */
    private String token;
    /**
     * Message from the intent shown on open. It is null in the logged-in mode, which makes
     * showError fall back to the default tip.
     */
    private String errorMessage;

    /**
     * Typing resets the line to the default tip through showError, replacing any rejection
     * message.
     */
    private class NickNameErrorResetWatcher implements TextWatcher {

        NickNameErrorResetWatcher() {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            ActivityEditNickName.this.showError("");
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    private class NickNameSaveTask extends ThreadPoolTask<Void, Void, SimpleResult> {
        private String type;
        private String value;

        public NickNameSaveTask(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        protected SimpleResult doInBackground(Void... params) {
            String userKey = loggedIn ? UserManager.getInstance().getUser().getUserKey() : ActivityEditNickName.this.token;
            return new MangaApi().setUserInfo(userKey, this.type, this.value);
        }

        @Override
        protected void onPostExecute(SimpleResult result) {
            super.onPostExecute(result);
            ActivityEditNickName.this.hideProgress();
            // A zero retCode succeeds in both modes. A retCode of 102 also sets a specific error
            // line. Every other outcome, including a null result, falls through to the failure
            // toast and showDialogFor.
            if (result != null) {
                if (result.retCode == 0) {
                    if (ActivityEditNickName.this.loggedIn) {
                        UserManager.getInstance().getUser().setNickName(this.value);
                        UserManager.getInstance().savePhone(ActivityEditNickName.this);
                        UserManager.getInstance().notifyLogout();
                        Toast.makeText(ActivityEditNickName.this, 2131691092, Toast.LENGTH_LONG).show();
                    }
                    // The caller receives the new name in both modes, including the token mode
                    // where no local user was updated.
                    Intent intent = new Intent();
                    intent.putExtra("key_new_nick_name", this.value);
                    ActivityEditNickName.this.setResult(Activity.RESULT_OK, intent);
                    ActivityEditNickName.this.finish();
                    // The return skips the failure toast and showDialogFor below, so in this class
                    // they run only on failure.
                    return;
                } else if (result.retCode == 102) {
                    ActivityEditNickName.this.showError(2131690496);
                }
            }
            Toast.makeText(ActivityEditNickName.this, 2131691091, Toast.LENGTH_LONG).show();
            FileUtil.showDialogFor(ActivityEditNickName.this, result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityEditNickName.this.showProgress();
        }
    }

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

    private void showError(@StringRes int resId) {
        showError(getString(resId));
    }

    /**
     * Empty text is ignored silently. Text equal to originalNick shows one error, and text shorter
     * than 2 or longer than 32 characters shows another. For example, "A" and a 33-character name
     * are refused, while "Al" is sent.
     */
    private void submitNickName() {
        boolean finalSaveEnable = false;
        String strNick = ActivityLauncher.getText(this.nickEdit);
        if (!TextUtils.isEmpty(strNick)) {
            if (!strNick.equals(this.originalNick)) {
                int length = strNick.length();
                if (length < 2 || length > 32) {
                    showError(2131690497);
                } else {
                    finalSaveEnable = true;
                }
            } else {
                showError(2131690498);
            }
        }
        if (finalSaveEnable) {
            String v = ActivityLauncher.getText(this.nickEdit);
            // Cancel an earlier save so saveTask only ever holds the newest request.
            if (this.saveTask != null) {
                this.saveTask.cancel(true);
            }
            (this.saveTask = new NickNameSaveTask("name", v)).executeOnThreadPool(new Void[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserManager.getInstance().isLoginValid()) {
            this.loggedIn = true;
            this.originalNick = UserManager.getInstance().getUser().getNickName();
        } else {
            this.loggedIn = false;
            this.token = getIntent().getStringExtra("key_token");
            // Without a token there is no key for the request, so the screen closes. The return
            // keeps the view setup below from running.
            if (TextUtils.isEmpty(this.token)) {
                finish();
                return;
            }
            this.errorMessage = getIntent().getStringExtra("key_error");
            this.originalNick = getIntent().getStringExtra("key_original_nick_name");
        }
        setContentView(2131492925);
        ((Toolbar) findViewById(2131297743)).setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ActivityEditNickName.this.finish();
            }
        });
        findViewById(2131297490).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityEditNickName.this.submitNickName();
            }
        });
        this.nickEdit = (EditText) findViewById(2131297207);
        this.nickEdit.addTextChangedListener(new NickNameErrorResetWatcher());
        this.errorView = (TextView) findViewById(2131296731);
        // Shows the intent's error, or the default tip when none was passed.
        showError(this.errorMessage);
        this.nickEdit.setText(this.originalNick);
        // The cursor goes to the end of the prefilled name, capped at 32, the largest length
        // submitNickName accepts.
        int textLength = this.originalNick.length();
        if (textLength >= 32) {
            textLength = 32;
        }
        this.nickEdit.setSelection(textLength);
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

    // An empty message shows the default tip in the normal title color
    private void showError(String messsage) {
        this.errorView.setText(TextUtils.isEmpty(messsage) ? getString(2131690499) : messsage);
        this.errorView.setTextColor(getResources().getColor(TextUtils.isEmpty(messsage) ? R.color.text_title : 2131099960));
    }
}
