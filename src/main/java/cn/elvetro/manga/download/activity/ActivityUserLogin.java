/*
 * Drives the account sign-in screen, where a user logs in with an email or phone plus password,
 * with a phone plus SMS verification code, or through one of four third-party login helpers. Edits
 * and focus changes run local checks that set a sticky errorCode, tint the failing field red and
 * enable or disable the login button. A tap on login sends the credentials through LoginRequester,
 * and its AuthCallback either shows the server error or passes a user name and access token to
 * loginWithAccount. That method, and attachAccount for third-party results, run LoginTask on a
 * thread pool, and its result leads to the attach, nickname, agreement or final success step. When
 * the screen is started for a token, a successful login returns the token to the caller instead of
 * signing in.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.push.PushRegistry;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.LoginRequester;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.ResultCallback2;
import cn.elvetro.manga.logic.SocialShareCache;
import cn.elvetro.manga.logic.ThirdPartyLogin;
import cn.elvetro.manga.logic.UserInfoData;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.db.buka.ArticleLikeManager;
import cn.elvetro.manga.md.model.values.EmptyValue3;
import cn.elvetro.manga.md.model.values.TextHolder;
import cn.elvetro.manga.md.widget.SendVercodeButton;
import cn.elvetro.manga.ui.ActivityAttachBukaAccount;
import cn.elvetro.manga.ui.ActivityEmailActivation;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.FacebookLogin;
import cn.elvetro.manga.ui.QqLoginHelper;
import cn.elvetro.manga.ui.WeiboLoginHelper;
import cn.elvetro.manga.ui.WeixinLogin;

import com.handmark.pulltorefresh.library.R;

import ui.ActivityLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every button, as the result callback for the third-party
 * helpers, and as the callback source for the send-verification-code button.
 */
public class ActivityUserLogin extends BukaTranslucentFragmentActivity
        implements View.OnClickListener, ThirdPartyLogin.LoginCallback, SendVercodeButton.VercodeCallback {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText verifyCodeEdit;
    private Button loginButton;
    private TextView modeSwitchText;
    /**
     * Row holding the verification code field and send button; onClick shows it only in
     * verification-code mode.
     */
    private LinearLayout verifyCodeLayout;
    private TextView errorText;
    /**
     * Read from the key_login_for_token extra in onCreate. When true, a successful login puts its
     * token into the activity result and finishes, and the third-party row stays hidden.
     */
    private boolean forToken = false;
    /**
     * Set from the key_start_for_register extra; if the register screen then returns without
     * RESULT_OK, this screen finishes too.
     */
    private boolean startRegister = false;
    /**
     * Current validation or server error, where 0 means none. While it is non-zero, validateInputs
     * and attemptLogin stop early, and only InputWatcher or a new server result changes it.
     */
    private int errorCode = 0;
    /**
     * One shared instance, attached to the user name, password and verification code fields,
     * re-validates whenever any of them loses focus.
     */
    private FocusValidator focusValidator = new FocusValidator();
    /**
     * Starts in password mode; the switch-mode link in onClick toggles it between
     * ACCOUNT_MODE_PASSWORD and ACCOUNT_MODE_VERCODE.
     */
    private int accountMode = ACCOUNT_MODE_PASSWORD;

    private int getColor2(int id){
        return getResources().getColor(id);
    }

    /**
     * Resets all three fields to the normal title color first, so only the field tied to the given
     * code is then tinted red, and sets the matching message in errorText.
     */
    private void updateErrorHint(int errorCode) {
        usernameEdit.setTextColor(getColor2(R.color.text_title));
        passwordEdit.setTextColor(getColor2(R.color.text_title));
        verifyCodeEdit.setTextColor(getColor2(R.color.text_title));
        switch (errorCode) {
            case ERROR_REQ_INFO_PASSWORD_INVALID:
                this.errorText.setText(R.string.req_register_password_invalid);
                this.errorText.setVisibility(View.VISIBLE);
                passwordEdit.setTextColor(getColor2(R.color.color_red));
                break;
            case REQ_INFO_VERCODE_WRONG_LENGTH:
                this.errorText.setText(2131690779);
                verifyCodeEdit.setTextColor(getColor2(R.color.color_red));
                break;
            case ERROR_REQ_INFO_VERCODE_INVALID:
                this.errorText.setText(2131690778);
                verifyCodeEdit.setTextColor(getColor2(R.color.color_red));
                break;
            case ERROR_LOGIN_ACCOUNT_NOT_FOUND:
                this.errorText.setText(2131690364);
                this.errorText.setVisibility(View.VISIBLE);
                usernameEdit.setTextColor(getColor2(R.color.color_red));
                break;
            case ERROR_REQ_INFO_EMAIL_INVALID:
                // The same server code names the email in password mode and the phone in
                // verification-code mode, because in verification-code mode the user name field
                // holds a phone number.
                int resId = (accountMode == ACCOUNT_MODE_PASSWORD) ?
                        R.string.req_email_invalid : R.string.req_phone_invalid;
                this.errorText.setText(resId);
                this.errorText.setVisibility(View.VISIBLE);
                usernameEdit.setTextColor(getColor2(R.color.color_red));
                break;
            case ERROR_LOGIN_ACCOUNT_PASSWORD_MISMATCH:
                this.errorText.setText(R.string.req_login_password_mismatch);
                this.errorText.setVisibility(View.VISIBLE);
                passwordEdit.setTextColor(getColor2(R.color.color_red));
                break;
            // Code 0 and any unlisted code land here and clear the message, so updateErrorHint(0)
            // works as "clear the error".
            default:
                this.errorText.setText("");
                this.errorText.setVisibility(View.INVISIBLE);
                break;

        }
    }

    /**
     * Returns true only when the inputs pass every local check. The button stays disabled on every
     * false path and is enabled only at the end.
     */
    private boolean validateInputs() {
        loginButton.setEnabled(false);
        // A pending error blocks validation until InputWatcher clears it, so the red hint is not
        // overwritten by the call below.
        if (errorCode != 0) {
            return false;
        }

        // errorCode is 0 here, so this clears any leftover message and red tint.
        updateErrorHint(errorCode);

        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String vercode = ActivityLauncher.getText(verifyCodeEdit);

        loginButton.setEnabled(false);
        // Empty required fields return false with no error message, so the user is not warned
        // before typing anything.
        if (accountMode == ACCOUNT_MODE_PASSWORD) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                return false;
            }
        }
        if (accountMode == ACCOUNT_MODE_VERCODE) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(vercode)) {
                return false;
            }
        }

        // The user name must parse as either an email or a phone number; for example "abc12" fails
        // both and sets ERROR_REQ_INFO_EMAIL_INVALID.
        if (!TextUtils.isEmpty(username) && !BukaUtils.isValidEmail(username.trim()) && !BukaUtils.isValidPhone(username.trim())) {
            errorCode = ERROR_REQ_INFO_EMAIL_INVALID;
            updateErrorHint(errorCode);
            return false;
        }

        if (accountMode == ACCOUNT_MODE_PASSWORD) {
            // The password must be 6 to 16 characters; a 17-character password, or a 5-character
            // one, sets ERROR_REQ_INFO_PASSWORD_INVALID.
            if (!TextUtils.isEmpty(password) && ((password.length() < 6 || password.length() > 16))) {
                errorCode = ERROR_REQ_INFO_PASSWORD_INVALID;
                updateErrorHint(errorCode);
                return false;
            }
        } else if (accountMode == ACCOUNT_MODE_VERCODE) {
            // A verification code must be exactly 4 characters; "123" or "12345" sets
            // REQ_INFO_VERCODE_WRONG_LENGTH.
            if (!TextUtils.isEmpty(vercode) && (vercode.length() != 4)) {
                errorCode = REQ_INFO_VERCODE_WRONG_LENGTH;
                updateErrorHint(errorCode);
                return false;
            }
        }

        loginButton.setEnabled(true);
        return true;
    }

    /**
     * The request that is in flight, if any. Each new attempt cancels the previous one, so only
     * one request can call back through authCallback.
     */
    private LoginRequester loginRequest;

    /**
     * Runs on the login button and again after email activation succeeds. It re-validates, hides
     * the soft keyboard, sends the request and shows the progress dialog until AuthCallback
     * dismisses it.
     */
    private void attemptLogin() {
        // The views are assigned in onCreate, and this guard covers a call that comes before that.
        if (usernameEdit == null || passwordEdit == null || verifyCodeEdit == null) {
            return;
        }

        if (errorCode != 0) {
            return;
        }

        if (!validateInputs()) {
            return;
        }
        if (loginRequest != null) {
            loginRequest.cancel();
        }
        loginRequest = new LoginRequester();
        if (authCallback == null) {
            authCallback = new AuthCallback();
        }

        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String username = usernameEdit.getText().toString().trim().toLowerCase();
        String vercode = ActivityLauncher.getText(verifyCodeEdit);

        // The password is never sent as typed; md5Salted combines it with the normalized user
        // name. The verification code is sent too, and accountMode lets the requester choose which
        // one applies.
        loginRequest.login(accountMode, username, BukaUtils.md5Salted(username, passwordEdit.getText().toString()), vercode, authCallback);
        showProgress();
    }

    private ProgressDialog progressDialog;
    private AuthCallback authCallback;

    /**
     * Skips dismissal while the activity is finishing, when its window may already be gone.
     */
    private void dismissProgress() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private LoginTask loginTask;
    /**
     * Keeps one indeterminate dialog per activity and re-shows it, instead of stacking new dialogs
     * on repeated calls.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.req_progress), true);
        } else {
            progressDialog.show();
        }
    }

    public static void start(Context context) {
        ActivityLauncher.startActivity(context, ActivityUserLogin.class);
    }

    /**
     * Dismisses progress, then shows a long toast with the req_login_error text formatted with the
     * numeric code, such as -1 for a null LoginTask result.
     */
    private void showLoginError(int errorCode) {
        dismissProgress();
        Toast.makeText(this, TextUtils.isEmpty(null) ? getString(R.string.req_login_error, errorCode) : null, Toast.LENGTH_LONG).show();
    }

    /**
     * Account type of the login in progress: ACCOUNT_TYPE_ELVETRO for password or code logins, or
     * the third-party type set in onClick. LoginTask, the agreement dialog and the for-token
     * result all read it.
     */
    private int loginType;
    /**
     * The helper for the third-party login in progress. onActivityResult, onVipEvent and
     * ResetSessionTask use it, and onLoginResult ignores callbacks while it is null.
     */
    ThirdPartyLogin thirdPartyLogin;
    /**
     * Copied from the last successful LoginTask result; showAgreementDialog uses it to skip the
     * agreement dialog for new accounts.
     */
    private boolean isNewUser;
    /**
     * User record held back while the nickname editor is open; the REQUEST_NICK_NAME result fills
     * in the new name and only then saves it.
     */
    private ComicInfo pendingUser;
    /**
     * Login parameters of the last LoginTask, kept so that a REQUEST_ATTACH result can rerun the
     * login with attachment data.
     */
    private LoginInfo pendingLogin;

    /**
     * Final step for new users: saves daily records off the main thread behind the progress
     * dialog, then calls onLoginSuccess on the main thread.
     */
    private class InitTask extends ThreadPoolTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            RecordManager.saveDailyRecords(ActivityUserLogin.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            onLoginSuccess(ActivityUserLogin.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }

    /**
     * Sends one login call to MangaApi on a thread pool and handles its result on the main thread.
     * The attach fields stay 0 and empty unless the task reruns after account attachment.
     */
    private class LoginTask extends ThreadPoolTask<Void, Void, UserInfoData> {
        private int loginType = 0;
        private LoginInfo loginParams;
        private int attachType;
        private int authType;
        private String token;

        /**
         * Plain login with no account attachment; used by loginWithAccount.
         */
        public LoginTask(int loginType, LoginInfo info) {
            this.loginType = loginType;
            this.loginParams = info;
            this.attachType = 0;
            this.authType = 0;
            this.token = "";
        }

        /**
         * Used by attachAccount, which passes zeros and an empty token for a first third-party
         * login, or the values returned by the attach screen.
         */
        public LoginTask(int loginType, LoginInfo info, int attachType, int authType, String token) {
            this.loginType = loginType;
            this.loginParams = info;
            this.attachType = attachType;
            this.authType = authType;
            this.token = token;
        }

        @Override
        protected UserInfoData doInBackground(Void... params) {
            MangaApi api = new MangaApi();
            return api.userLogin(loginType,
                    loginParams.token,
                    loginParams.nickName,
                    loginParams.logoUrl,
                    loginParams.gender,
                    loginParams.openId,
                    loginParams.unionId,
                    attachType,
                    authType,
                    token, loginParams.userName);
        }

        @Override
        protected void onPostExecute(UserInfoData result) {
            super.onPostExecute(result);
            dismissProgress();
            // A null result counts as a failure and is shown with code -1.
            if (result == null) {
                showLoginError(-1);
            } else if (result.retCode == 121) {
                Intent intent = new Intent(ActivityUserLogin.this, ActivityAttachBukaAccount.class);
                intent.putExtra("key_account_type", loginType);
                intent.putExtra("key_user_logo", loginParams.logoUrl);
                intent.putExtra("key_nickname", loginParams.nickName);
                startActivityForResult(intent, REQUEST_ATTACH);
            } else if (result.retCode == 122) {
                Toast.makeText(ActivityUserLogin.this, getString(2131689689), Toast.LENGTH_LONG).show();
            } else if (result.retCode != 0) {
                if (!TextUtils.isEmpty(result.msg)) {
                    showErrorDialog(ActivityUserLogin.this, result.msg);
                } else {
                    showLoginError(result.retCode);
                }
            } else {
                // On success the account fields are copied into a ComicInfo record, which
                // UserManager takes as the user record; the setter names do not match the fields
                // they receive.
                UserManager manager = UserManager.getInstance();
                ComicInfo info = new ComicInfo();
                info.setChapterCount(loginType);
                info.setSummary(loginParams.token);
                info.setCoverUrl(loginParams.userName);
                info.setUpdateTime(loginParams.updateTime);
                info.setSortOrder(result.userId);
                info.setTitle(result.userKey);
                info.setTagLine(result.proImageUrl);
                info.setStatus(result.gender);
                info.setAuthorName(result.userName);
                info.setBannerUrl(result.from);
                info.setShareUrl(result.birthday);
                info.setNote(result.signature);
                info.setLevel(result.mask);
                info.setRemark(result.mail);
                info.setPageNo(result.status);
                info.setToken(result.token);
                info.setTotal(result.level);
                info.setPageSize(result.score);
                info.setStartTime(result.lastLoginTime);
                info.setIconUrl(result.loginKey);

                // Stored for showAgreementDialog, which may run now or after the nickname editor
                // returns.
                isNewUser = result.isNewUser;
                if (result.isNewUser) {
                    // A new account whose name clashes with another opens the nickname editor with
                    // an error hint, and the record is saved only after a name comes back.
                    if (result.isUserNameConflict) {
                        pendingUser = info;
                        startNickNameEdit(ActivityUserLogin.this, result.userKey, result.userName, getString(R.string.req_nick_name_exist));
                    } else {
                        manager.copyUserInfo(info);
                        manager.saveUserInfo(ActivityUserLogin.this);
                        manager.notifyLogout();
                        showAgreementDialog();
                    }
                } else {
                    // An existing account with an empty user name also goes through the nickname
                    // editor first, with no hint.
                    if (TextUtils.isEmpty(result.userName)) {
                        pendingUser = info;
                        startNickNameEdit(ActivityUserLogin.this, result.userKey, result.userName, "");
                    } else {
                        manager.copyUserInfo(info);
                        manager.saveUserInfo(ActivityUserLogin.this);
                        manager.notifyLogout();
                        showAgreementDialog();
                    }
                }

                // Runs on every successful result, whichever branch ran above.
                SocialShareCache.getInstance().clearAll(ActivityUserLogin.this);
            }
        }
    }

    /**
     * Final step after the user record is stored: clears all records in ArticleLikeManager, then
     * either starts InitTask for a new account or asks an existing user to confirm in a dialog.
     */
    private void showAgreementDialog() {
        new ArticleLikeManager().deleteAll();

        if (isNewUser) {
            HistorySyncManager.getInstance().queueAllHistory(UserManager.getInstance().getUser().getUserId());
            new InitTask().executeOnThreadPool();
        } else {
            View view = getLayoutInflater().inflate(R.layout.dialog_ask_agree, null);
            TextView titleView = view.findViewById(R.id.text_clause_title);
            CheckBox agreeCheck = view.findViewById(R.id.cb_agree);
            titleView.setText(2131691140);
            LinearLayout autoLoginLayout = view.findViewById(R.id.ll_auto_login);
            CheckBox autoLoginCheck = view.findViewById(R.id.cb_auto_login);
            TextView checkHintView = view.findViewById(R.id.tv_check_hint);
            // The auto-login row appears only for third-party logins whose helper reports
            // isAvailable, and shows that helper's user name.
            if (loginType != ACCOUNT_TYPE_ELVETRO && thirdPartyLogin.isAvailable()) {
                autoLoginLayout.setVisibility(View.VISIBLE);
                String userName = thirdPartyLogin.getUserName(ActivityUserLogin.this);
                checkHintView.setText(userName);
            } else {
                autoLoginLayout.setVisibility(View.GONE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.req_login_ok);
            // The dialog cannot be dismissed with back or an outside tap, so
            // UserLoginConfirmListener's positive button is the only way forward.
            builder.setCancelable(false);
            builder.setView(view);
            builder.setPositiveButton(getString(R.string.dailog_ok), new UserLoginConfirmListener(this, agreeCheck, autoLoginCheck));
            builder.show();
        }
    }

    /**
     * Second stage of an account login, after AuthCallback has produced an access token or the
     * register screen has returned one. The logo argument is stored in LoginInfo.gender.
     */
    private void loginWithAccount(String username, String password, int logo) {
        // In token mode the access token goes back to the caller with AUTH_TYPE_ELVETRO, and no
        // LoginTask runs.
        if (forToken) {
            Intent intent = new Intent();
            intent.putExtra(KEY_AUTH_TYPE, AUTH_TYPE_ELVETRO);
            intent.putExtra(KEY_TOKEN, password);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Cancels any earlier task so that only one LoginTask result updates this screen.
            if (loginTask != null) {
                loginTask.cancel(true);
            }

            loginType = ACCOUNT_TYPE_ELVETRO;
            LoginInfo info = new LoginInfo();
            info.userName = username;
            info.token = password;
            String nickname = "";
            if (username != null && !TextUtils.isEmpty(username) && BukaUtils.isValidEmail(username)) {
                String emails[] = username.split("@");
                if (emails != null && emails.length != 0) {
                    nickname = emails[0];
                }
            }

            info.nickName = nickname;
            info.gender = logo;
            // Kept so that a later attach result can rerun the login with these same parameters.
            pendingLogin = info;
            showProgress();
            loginTask = new LoginTask(loginType, info);
            loginTask.executeOnThreadPool();
        }
    }

    /**
     * Resets and drops any earlier helper, creates the one for the chosen type and starts its
     * login with this activity as context and callback. The outcome arrives in onLoginResult.
     */
    private void switchLoginType(int loginType) {
        if (thirdPartyLogin != null) {
            thirdPartyLogin.reset();
            thirdPartyLogin = null;
        }

        switch (loginType) {
            case ACCOUNT_TYPE_WEIBO:
                thirdPartyLogin = new WeiboLoginHelper();
                break;
            case ACCOUNT_TYPE_QQ:
                thirdPartyLogin = new QqLoginHelper();
                break;
            case ACCOUNT_TYPE_WX:
                thirdPartyLogin = new WeixinLogin();
                break;
            case ACCOUNT_TYPE_FB:
                thirdPartyLogin = new FacebookLogin();
                break;
        }

        thirdPartyLogin.login(this, this);
    }

    /**
     * Launches the screen without extras, so forToken and startRegister are both false.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityUserLogin.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Request codes that onActivityResult dispatches on; every result is also forwarded to
     * thirdPartyLogin afterwards.
     */
    private static final int REQUEST_REGISTER = 1001;
    private static final int REQUEST_EMAIL = 1002;
    private static final int REQUEST_ATTACH = 1003;
    private static final int REQUEST_NICK_NAME = 1004;

    /**
     * Simple dialog with the server message and one OK button that only closes it.
     */
    static void showErrorDialog(ActivityUserLogin loginActivity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
        builder.setTitle(R.string.title_error);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.dailog_ok, null);
        builder.show();
    }

    /**
     * Opens the nickname editor with the current name, the user key in key_token, and an optional
     * error hint. Its result comes back as REQUEST_NICK_NAME.
     */
    static void startNickNameEdit(ActivityUserLogin activity, String token, String oldNikeName, String errorHint) {
        Intent intent = new Intent(activity, ActivityEditNickName.class);
        intent.putExtra("key_original_nick_name", oldNikeName);
        intent.putExtra("key_token", token);
        intent.putExtra("key_error", errorHint);
        activity.startActivityForResult(intent, REQUEST_NICK_NAME);
    }

    /**
     * Shared finish path for InitTask and ResetSessionTask: shows the success toast, sets the
     * login flag, returns RESULT_OK and closes the screen, then uploads the push id if one exists.
     */
    static void onLoginSuccess(ActivityUserLogin activity) {
        Toast.makeText(activity, R.string.req_login_ok, Toast.LENGTH_SHORT).show();
        UserManager.getInstance().setLoginFlag(activity, true);
        activity.setResult(RESULT_OK);
        activity.closeAndNotify();
        // activityContext comes from the base activity. The upload is skipped when no push id has
        // been registered yet.
        String pushId = PushRegistry.getInstance().getPushId(activity.activityContext);
        if (!TextUtils.isEmpty(pushId)) {
            PushRegistry.getInstance().uploadToken(activity.activityContext, pushId, false);
        }
    }

    /**
     * Extra keys shared with the caller and with the attach-account screen; KEY_TOKEN and
     * KEY_AUTH_TYPE are used both for results sent back and for attach results read in.
     */
    private static final String KEY_LOGIN_FOR_TOKEN = "key_login_for_token";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_AUTH_TYPE = "key_auth_type";
    private static final String KEY_ATTACH_TYPE = "key_attach_type";

    /**
     * Values of accountMode, also passed to LoginRequester.login.
     */
    private static final int ACCOUNT_MODE_VERCODE = 1;
    private static final int ACCOUNT_MODE_PASSWORD = 2;

    /**
     * Values of loginType. ELVETRO marks an account login; the others choose a helper in
     * switchLoginType.
     */
    private static final int ACCOUNT_TYPE_ELVETRO = 1;
    private static final int ACCOUNT_TYPE_WEIBO = 2;
    private static final int ACCOUNT_TYPE_QQ = 3;
    private static final int ACCOUNT_TYPE_WX = 4;
    private static final int ACCOUNT_TYPE_FB = 5;
    private static final int AUTH_TYPE_ELVETRO = 1;

    /**
     * Codes shared by local validation and server replies in AuthCallback. Only some of them have
     * a case in updateErrorHint.
     */
    private static final int ERROR_OK = 0;
    private static final int ERROR_REQ_INFO_PASSWORD_INVALID = 2;
    private static final int REQ_INFO_VERCODE_WRONG_LENGTH = 4;
    private static final int ERROR_REQ_INFO_VERCODE_INVALID = 16;
    private static final int ERROR_LOGIN_ACCOUNT_NOT_FOUND = 105;
    private static final int ERROR_EMAIL_NOT_ACTIVATED = 109;
    private static final int ERROR_REQ_INFO_EMAIL_INVALID = 116;
    private static final int ERROR_LOGIN_ACCOUNT_PASSWORD_MISMATCH = 120;

    /**
     * Result values a ThirdPartyLogin helper reports to onLoginResult.
     */
    private static final int BUKA_LOGIN_OK = 0;
    private static final int BUKA_LOGIN_CANCEL = 1;
    private static final int BUKA_LOGIN_ERROR = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REGISTER) {
            if (resultCode == RESULT_OK) {
                // The register screen returns a user name, the typed password and a token. The
                // fields are filled for display, and the token is used directly as the access
                // token.
                if (data != null && usernameEdit != null && passwordEdit != null) {
                    String username = data.getStringExtra("username");
                    String password = data.getStringExtra("token");
                    usernameEdit.setText(username);
                    passwordEdit.setText(data.getStringExtra("password"));
                    loginWithAccount(username, password, AppPrefs.getInstance().getUserGuideGender(this));
                }
            } else if (startRegister) {
                finish();
            }
        } else if (requestCode == REQUEST_EMAIL) {
            // After activation the same typed credentials are sent again.
            if (resultCode == RESULT_OK) {
                attemptLogin();
            }
        } else if (requestCode == REQUEST_ATTACH) {
            // Any result other than RESULT_OK with data abandons the attach, dismisses progress
            // and shows the same toast as server code 122.
            if (data != null && resultCode == RESULT_OK) {
                int attachType = data.getIntExtra(KEY_ATTACH_TYPE, 0);
                int authType = data.getIntExtra(KEY_AUTH_TYPE, 0);
                String token = data.getStringExtra(KEY_TOKEN);
                attachAccount(pendingLogin, attachType, authType, token);
            } else {
                dismissProgress();
                Toast.makeText(this, getString(2131689689), Toast.LENGTH_LONG).show();
            }
        } else if (data != null && requestCode == REQUEST_NICK_NAME) {
            String nickName = data.getStringExtra("key_new_nick_name");
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(nickName) && pendingUser != null) {
                pendingUser.setAuthorName(nickName);
                UserManager.getInstance().copyUserInfo(pendingUser);
                UserManager.getInstance().saveUserInfo(this);
                UserManager.getInstance().notifyLogout();
                showAgreementDialog();
            }
        }

        if (thirdPartyLogin != null) {
            thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reruns LoginTask for the current loginType with attachment data; zeros and an empty token
     * mean a first third-party login with nothing attached.
     */
    private void attachAccount(LoginInfo info, int attachType, int authType, String token) {
        if (loginTask != null) {
            loginTask.cancel(true);
        }

        // Saved again so that a second attach prompt can reuse these parameters.
        pendingLogin = info;
        loginTask = new LoginTask(loginType, info, attachType, authType, token);
        loginTask.executeOnThreadPool();
    }

    @Override
    public void onVercodeResult(int result, String error) {
        if (result != ERROR_OK) {
            if (TextUtils.isEmpty(error)) {
                error = getString(R.string.send_vercode_fail, result);
            }
        } else {
            if (TextUtils.isEmpty(error)) {
                error = getString(R.string.send_vercode_ok);
            }
        }

        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this,
                    error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean shouldInterceptUrl(String url) {
        showProgress();
        return true;
    }

    public void onSessionChanged() {
        EventBus.getDefault().post(new EmptyValue3());
    }

    @Override
    public String getPhone() {
        String phone = usernameEdit.getText().toString();
        if (!BukaUtils.isValidPhone(phone)) {
            if (!TextUtils.isEmpty(phone)) {
                errorCode = ERROR_REQ_INFO_EMAIL_INVALID;
                updateErrorHint(errorCode);
            }
            return null;
        }
        return phone;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void onLoginResult(int result, LoginInfo info) {
        if (thirdPartyLogin == null) {
            return;
        }

        switch (result) {
            case BUKA_LOGIN_OK:
                // In token mode the third-party token goes back with loginType as its auth type,
                // for example 4 for WeChat, and no server login runs.
                if (forToken) {
                    int authType = loginType;
                    String token = info.token;
                    Intent intent = new Intent();
                    intent.putExtra(KEY_AUTH_TYPE, authType);
                    intent.putExtra(KEY_TOKEN, token);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Otherwise the third-party token goes to the server through LoginTask with
                    // nothing attached yet.
                    attachAccount(info, 0, 0, "");
                }
                break;
            case BUKA_LOGIN_ERROR:
                showLoginError(result);
                break;
            case BUKA_LOGIN_CANCEL:
                dismissProgress();
                break;
        }
    }

    /**
     * Watches one field, chosen by its view id. It clears an error the user is fixing in that
     * field, then recomputes whether the login button may be enabled.
     */
    class InputWatcher implements TextWatcher {
        private int fieldId = 0;

        public InputWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the field tied to the error clears it; a user name error is not cleared by
            // editing the password.
            if (errorCode != 0) {
                // a password mismatch is cleared by editing any field
                if (fieldId == R.id.editTextUserName && (ERROR_REQ_INFO_EMAIL_INVALID == errorCode || ERROR_LOGIN_ACCOUNT_NOT_FOUND == errorCode)) {
                    errorCode = 0;
                    updateErrorHint(errorCode);
                } else if ((fieldId == R.id.editTextPassword && accountMode == ACCOUNT_MODE_PASSWORD) && (ERROR_REQ_INFO_PASSWORD_INVALID == errorCode) || ERROR_LOGIN_ACCOUNT_PASSWORD_MISMATCH == errorCode) {
                    errorCode = 0;
                    updateErrorHint(errorCode);
                } else if ((fieldId == R.id.et_verify_code && accountMode == ACCOUNT_MODE_VERCODE) && (REQ_INFO_VERCODE_WRONG_LENGTH == errorCode || ERROR_REQ_INFO_VERCODE_INVALID == errorCode)) {
                    errorCode = 0;
                    updateErrorHint(errorCode);
                }
            }

            // These rules are looser than validateInputs: password mode checks only a minimum
            // length of 6, and the 16-character maximum and the email or phone format are checked
            // when focus leaves a field.
            if (errorCode != 0) {
                loginButton.setEnabled(false);
            } else {
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String vercode = verifyCodeEdit.getText().toString();
                if (accountMode == ACCOUNT_MODE_VERCODE) {
                    // Verification-code mode needs a user name and a code of exactly 4 characters;
                    // for example "123" keeps the button disabled.
                    loginButton.setEnabled(TextUtils.isEmpty(username) || vercode.length() != 4 ? false : true);
                } else if (accountMode == ACCOUNT_MODE_PASSWORD) {
                    loginButton.setEnabled(TextUtils.isEmpty(username) || password.length() < 6 ? false : true);
                }
            }
        }
    }

    /**
     * Validates only when focus leaves a field, so a half-typed value is not flagged while the
     * user is still typing.
     */
    class FocusValidator implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validateInputs();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnLogin:
                attemptLogin();
                break;
            case R.id.btnRegister:
                Intent intent = new Intent(this, ActivityUserRegister.class);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            // loginType is set before switchLoginType so that later result handling knows which
            // account type is in progress.
            case R.id.btn_wb_login:
                loginType = ACCOUNT_TYPE_WEIBO;
                switchLoginType(ACCOUNT_TYPE_WEIBO);
                break;
            case R.id.btn_wx_login:
                loginType = ACCOUNT_TYPE_WX;
                switchLoginType(ACCOUNT_TYPE_WX);
                break;
            case R.id.btn_qq_login:
                loginType = ACCOUNT_TYPE_QQ;
                switchLoginType(ACCOUNT_TYPE_QQ);
                break;
            case R.id.btn_fb_login:
                loginType = ACCOUNT_TYPE_FB;
                switchLoginType(ACCOUNT_TYPE_FB);
                break;
            case R.id.btn_help:
                Intent helpIntent = new Intent(this, ActivityWebView.class);
                helpIntent.putExtra("key_flag", 0);
                helpIntent.putExtra("key_title", getString(R.string.find_pwd_title));
                helpIntent.putExtra("key_url", "http://pwd.example/");
                startActivity(helpIntent);
                break;
            case R.id.tv_switch_mode:
                // Toggles between the two modes. Clearing the fields triggers InputWatcher, which
                // recomputes the button state for the new mode.
                accountMode = (accountMode == ACCOUNT_MODE_PASSWORD) ? ACCOUNT_MODE_VERCODE : ACCOUNT_MODE_PASSWORD;
                switch (accountMode) {
                    case ACCOUNT_MODE_PASSWORD:
                        usernameEdit.setHint(getString(R.string.req_email_phone_tip));
                        usernameEdit.setText("");
                        verifyCodeEdit.setText("");
                        passwordEdit.setText("");
                        passwordEdit.setVisibility(View.VISIBLE);
                        verifyCodeLayout.setVisibility(View.GONE);
                        modeSwitchText.setText(R.string.switch_vercode_login);
                        break;
                    case ACCOUNT_MODE_VERCODE:
                        usernameEdit.setHint(getString(R.string.req_phone_hint));
                        usernameEdit.setText("");
                        verifyCodeEdit.setText("");
                        passwordEdit.setText("");
                        passwordEdit.setVisibility(View.GONE);
                        verifyCodeLayout.setVisibility(View.VISIBLE);
                        modeSwitchText.setText(R.string.switch_pwd_login);
                        break;
                }
                break;
        }
    }

    /**
     * Every exit path ends here, so the EmptyValue3 event is posted whether the login succeeded or
     * the user backed out.
     */
    final void closeAndNotify() {
        finish();
        EventBus.getDefault().post(new EmptyValue3());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        EventBus.getDefault().register(this);

        forToken = getIntent().getBooleanExtra(KEY_LOGIN_FOR_TOKEN, false);
        startRegister = this.getIntent().getBooleanExtra("key_start_for_register", false);
        // In register mode the register screen opens over this one, and its result arrives as
        // REQUEST_REGISTER.
        if (startRegister) {
            Intent intent = new Intent(this, ActivityUserRegister.class);
            startActivityForResult(intent, REQUEST_REGISTER);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new UserLoginClickListener(this));

        TextView registerButton = (TextView) findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(this);
        registerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        modeSwitchText = (TextView) findViewById(R.id.tv_switch_mode);
        modeSwitchText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        usernameEdit = (EditText) findViewById(R.id.editTextUserName);
        passwordEdit = (EditText) findViewById(R.id.editTextPassword);
        usernameEdit.setOnFocusChangeListener(focusValidator);
        passwordEdit.setOnFocusChangeListener(focusValidator);
        usernameEdit.addTextChangedListener(new InputWatcher(R.id.editTextUserName));
        passwordEdit.addTextChangedListener(new InputWatcher(R.id.editTextPassword));
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeEdit.setOnFocusChangeListener(focusValidator);
        verifyCodeEdit.addTextChangedListener(new InputWatcher(R.id.et_verify_code));

        SendVercodeButton vercodeButton = (SendVercodeButton) findViewById(R.id.btn_send_vercode);
        vercodeButton.setISendVercode(this);

        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_vercode);
        errorText = (TextView) findViewById(R.id.text_error);
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        modeSwitchText.setOnClickListener(this);

        findViewById(R.id.btn_wb_login).setOnClickListener(this);
        findViewById(R.id.btn_wx_login).setOnClickListener(this);
        findViewById(R.id.btn_qq_login).setOnClickListener(this);
        findViewById(R.id.btn_fb_login).setOnClickListener(this);

        findViewById(R.id.btn_help).setOnClickListener(this);
        // Third-party logins are hidden in token mode, so only the account login can supply a
        // token there.
        findViewById(R.id.ll_3rd_login).setVisibility(forToken ? View.GONE : View.VISIBLE);

        ImageView imageView = findViewById(R.id.add_tool_entry);
        imageView.setOnClickListener(this);
        imageView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (thirdPartyLogin != null) {
            thirdPartyLogin.reset();
            thirdPartyLogin = null;
        }
    }

    @Override
    public void onBackPressed() {
        closeAndNotify();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipEvent(TextHolder event) {
        if (thirdPartyLogin != null && thirdPartyLogin instanceof WeixinLogin) {
            WeixinLogin wxLogin = (WeixinLogin) thirdPartyLogin;
            wxLogin.loginWithCode(event.getText());
        }
    }

    /**
     * Receives the LoginRequester reply. Success moves on to LoginTask through loginWithAccount,
     * and field errors set errorCode so that the red hint stays until the field is edited.
     */
    class AuthCallback implements ResultCallback2 {
        @Override
        public void onResult(int code, String message, int attachWeiXin, String userName, String accessToken) {
            // Progress is dismissed first, since no branch below keeps it open.
            dismissProgress();
            // A null button means the views were never set up, so no reply is handled.
            if (loginButton == null) {
                return;
            }

            switch (code) {
                // A zero code carries the server's user name and access token, which go to
                // loginWithAccount with logo 0.
                case ERROR_OK:
                    loginWithAccount(userName, accessToken, 0);
                    return;
                // These errors only tint the field and show the inline message, and return before
                // the toast or dialog below.
                case ERROR_LOGIN_ACCOUNT_PASSWORD_MISMATCH:
                case ERROR_LOGIN_ACCOUNT_NOT_FOUND:
                    loginButton.setEnabled(false);
                    errorCode = code;
                    updateErrorHint(errorCode);
                    return;
                // Opens the activation screen with the normalized email and the server message. It
                // then falls through to the message below, and an OK result from that screen
                // retries attemptLogin.
                case ERROR_EMAIL_NOT_ACTIVATED:
                    String username = usernameEdit.getText().toString().trim().toLowerCase();
                    Intent intent = new Intent(ActivityUserLogin.this, ActivityEmailActivation.class);
                    intent.putExtra("key_email", username);
                    intent.putExtra("key_msg", message);
                    startActivityForResult(intent, REQUEST_EMAIL);
                    break;
                // An invalid code also disables the button and marks the field, then falls through
                // to the message below.
                case ERROR_REQ_INFO_VERCODE_INVALID:
                    loginButton.setEnabled(false);
                    errorCode = ERROR_REQ_INFO_VERCODE_INVALID;
                    updateErrorHint(errorCode);
                    break;
            }

            // Any other code, and the two cases that fall through, show the server message in a
            // dialog, or a toast with the code when there is no message.
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(ActivityUserLogin.this, getString(2131690359, code), Toast.LENGTH_LONG).show();
            } else {
                showErrorDialog(ActivityUserLogin.this, message);
            }
        }
    }

    /**
     * Syncs user data behind the progress dialog and then finishes the login. Its CheckBox decides
     * whether the third-party helper is released.
     */
    class ResetSessionTask extends ThreadPoolTask<Void, Void, Void> {
        private CheckBox agreeBox;

        public ResetSessionTask(CheckBox agreeBox) {
            this.agreeBox = agreeBox;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread: a favorites check and a history sync request, whose
            // results are not kept.
            BukaUtils.hasFavorite(ActivityUserLogin.this);
            HistorySyncManager.getInstance().requestSync();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgress();
            // The helper is released only when the box is checked and a third-party helper exists;
            // account logins skip this.
            if (agreeBox.isChecked() && thirdPartyLogin != null) {
                thirdPartyLogin.release();
            }
            onLoginSuccess(ActivityUserLogin.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }
}
