/*
 * Runs a sign-up form for an email or phone account. It reads the account type and prefilled
 * credentials from the arguments and checks the fields when one loses focus. It requests an SMS
 * code on a background task and submits the username with a hashed password through a
 * RegisterController. One int, state, holds the current error code: showErrorState paints it,
 * validation and submission refuse to proceed while it is nonzero, and the text watcher clears it
 * only when the field tied to that error is edited. Server replies reach RegisterCallback, which
 * notifies the host activity, opens a follow-up screen or turns the reply code back into state.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.download.activity.ActivityRegistSuccess;
import cn.elvetro.manga.logic.AdCallback;
import cn.elvetro.manga.logic.ApiResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RegisterController;
import cn.elvetro.manga.ui.ActivityEmailActivation;

import com.handmark.pulltorefresh.library.R;

public class FragmentUserRegister extends BukaBaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText codeInput;
    private TextView errorText;
    private TextView sendCodeButton;
    private LinearLayout captchaLayout;
    private Button submitButton;
    private ProgressDialog progressDialog;

    private FocusValidator focusValidator;
    private RegisterCallback registerCallback;
    private RegisterController registerRequest;
    private SendCodeTask sendCodeTask;
    private ResendTimer resendTimer;

    /**
     * Error code shared by validation, server callbacks and the text watcher; 0 means no error,
     * and the other values used here are 2, 3, 4, 16, 116 and 119, each mapped to a message in
     * showErrorState.
     */
    private int state = 0;
    /**
     * Filled in onCreate; the end of onCreateView writes any non-null value back into the inputs.
     */
    private String username, password;// from arguments
    /**
     * A missing argument yields 0 here, which onCreateView turns into 2.
     */
    private int accountType;// 注册方式，1-邮箱 2-手机

    /**
     * Set only when the host activity implements RegisterListener; while it is null, switch-type
     * clicks and successful registrations notify nobody.
     */
    private RegisterListener listener = null;

    /**
     * Reads the color through the fragment's resources, so it only works while the fragment is
     * attached.
     */
    private int resolveColor(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Implemented by the host activity to learn about a finished registration or a request to
     * change account type.
     */
    public interface RegisterListener {
        void onRegistered(int accountType, String xBoySsn, String password, String rsnMsg);

        void onSwitchType(int accountType, FragmentUserRegister f);
    }

    public FragmentUserRegister() {
        super();
        // Created here so it exists before onCreateView attaches the same instance to all four
        // inputs.
        focusValidator = new FocusValidator();
    }

    /**
     * Packs the values into arguments so they survive the framework recreating the fragment; the
     * keys must match those read in onCreate and onCreateView.
     */
    public static FragmentUserRegister newInstance(int accountType, String username, String password) {
        Bundle args = new Bundle();
        args.putInt("account_type", accountType);
        args.putString("username", username);
        args.putString("password", password);
        FragmentUserRegister fragment = new FragmentUserRegister();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            accountType = args.getInt("account_type", 0);
            username = args.getString("username");
            password = args.getString("password");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instanceof test is already false for null, so a host without the interface just
        // leaves listener null.
        if (null != activity && activity instanceof RegisterListener) {
            listener = (RegisterListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_user_regist_xboy, container, false);
        submitButton = (Button) rootView.findViewById(R.id.bt_regist);
        // With focus disabled, one tap fires the click directly, and focus stays in the current
        // input instead of moving to the button.
        submitButton.setFocusable(false);
        submitButton.setFocusableInTouchMode(false);
        submitButton.setOnClickListener(this);
        errorText = (TextView) rootView.findViewById(R.id.tip_error);
        // No error is shown until a check fails.
        errorText.setVisibility(View.GONE);

        usernameInput = (EditText) rootView.findViewById(R.id.et_username);
        usernameInput.setOnFocusChangeListener(focusValidator);
        // Each watcher keeps its field's id so afterTextChanged can tell which input changed and
        // which error it may clear.
        usernameInput.addTextChangedListener(new InputWatcher(R.id.et_username));

        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        passwordInput.setMaxLines(16);
        passwordInput.setOnFocusChangeListener(focusValidator);
        passwordInput.addTextChangedListener(new InputWatcher(R.id.et_password));

        confirmPasswordInput = (EditText) rootView.findViewById(R.id.et_password_confirm);
        passwordInput.setMaxLines(16);
        confirmPasswordInput.setOnFocusChangeListener(focusValidator);
        confirmPasswordInput.addTextChangedListener(new InputWatcher(R.id.et_password_confirm));

        codeInput = (EditText) rootView.findViewById(R.id.et_verify_code);
        codeInput.setOnFocusChangeListener(focusValidator);
        codeInput.addTextChangedListener(new InputWatcher(R.id.et_verify_code));
        sendCodeButton = (TextView) rootView.findViewById(R.id.bt_send_code);
        sendCodeButton.setOnClickListener(this);
        captchaLayout = (LinearLayout) rootView.findViewById(R.id.captcha_layout);

        TextView changeType = (TextView) rootView.findViewById(R.id.tv_change_type);
        changeType.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changeType.setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            accountType = args.getInt("account_type");
            // For example, newInstance(0, ...) or missing arguments end up as a phone
            // registration.
            if (accountType == 0) {
                //默认手机
                accountType = 2;
            }

            String username = args.getString("username");
            if (!TextUtils.isEmpty(username)) {
                usernameInput.setText(username);
            }
            String password = args.getString("password");
            if (TextUtils.isEmpty(password)) {
                passwordInput.setText(password);
            }
        }
        // Only 1 and 2 are handled; any other value keeps the layout's own hint, filters and
        // captcha visibility.
        switch (accountType) {
            case 1://email
                usernameInput.setHint(R.string.txt_hint_input_email);

                // Email addresses are capped at 32 characters, phone numbers at 11 digits.
                usernameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                usernameInput.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // The captcha row's visibility is what every later check uses to decide whether a
                // code is required.
                captchaLayout.setVisibility(View.GONE);
                changeType.setText(R.string.second_login_type_phone);
                break;
            case 2://phone
                usernameInput.setHint(R.string.txt_hint_input_phone);

                usernameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                usernameInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                captchaLayout.setVisibility(View.VISIBLE);
                changeType.setText(R.string.second_login_type_email);
                break;
        }

        // These are the fields from onCreate, not the locals above.
        if (username != null) {
            usernameInput.setText(username);
        }
        if (password != null) {
            passwordInput.setText(password);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the pending request, dialog, countdown and SMS task before the view references
        // below are dropped.
        if (registerRequest != null) {
            registerRequest.cancelTask();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        if (sendCodeTask != null) {
            sendCodeTask.cancel(true);
        }
        // submitRegister checks these for null and returns early once the fragment is destroyed.
        errorText = null;
        submitButton = null;
        usernameInput = null;
        passwordInput = null;
        confirmPasswordInput = null;
        focusValidator = null;
        registerRequest = null;
        registerCallback = null;
        progressDialog = null;
    }

    private boolean isBlank(String s) {
        // True only for null or "", so a string of spaces counts as filled.
        return ((s == null || s.equals("")) ? true : false);
    }

    /**
     * Stores the code, resets all four inputs to the normal color, then shows the message and
     * reddens the field for that code. Any code not listed, including 0, leaves the error text
     * INVISIBLE (keeping its space) and empty. For example, 3 shows the mismatch message and
     * reddens the confirm field.
     */
    private void showErrorState(int state) {
        this.state = state;
        usernameInput.setTextColor(resolveColor(R.color.text_title));
        passwordInput.setTextColor(resolveColor(R.color.text_title));
        confirmPasswordInput.setTextColor(resolveColor(R.color.text_title));
        codeInput.setTextColor(resolveColor(R.color.text_title));
        errorText.setVisibility(View.VISIBLE);
        switch (state) {
            default:
                errorText.setVisibility(View.INVISIBLE);
                errorText.setText("");
                break;
            case 2:
                errorText.setText(R.string.error_tip_reg_password);
                passwordInput.setTextColor(resolveColor(R.color.red_light));
                break;
            case 3:
                errorText.setText(R.string.error_tip_reg_password_different);
                confirmPasswordInput.setTextColor(resolveColor(R.color.red_light));
                break;
            case 4:
                errorText.setText(R.string.error_tip_code_incorrect);
                codeInput.setTextColor(resolveColor(R.color.red_light));
                break;
            case 16:
                errorText.setText(R.string.error_tip_code_invalid);
                codeInput.setTextColor(resolveColor(R.color.red_light));
                break;
            case 116:
                // The message differs for email and phone accounts.
                int hintId = accountType == 1 ? R.string.error_tip_reg_username : R.string.error_tip_reg_username_phone;
                errorText.setText(hintId);
                usernameInput.setTextColor(resolveColor(R.color.red_light));
                break;
            case 119:
                hintId = accountType == 1 ? R.string.reg_account_exists_hint_email : R.string.reg_account_exists_hint_phone;
                errorText.setText(hintId);
                usernameInput.setTextColor(resolveColor(R.color.red_light));
                break;
        }
    }

    /**
     * The dialog is built once and reused; hiding rather than dismissing lets the same instance be
     * shown again, and onDestroy cancels it.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.txt_in_progress));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Cancelable, so the back key triggers the cancel listener below, which cancels
                // the pending registration.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (registerRequest != null) {
                            registerRequest.cancelTask();
                        }
                    }
                });
            }
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_type:
                if (listener != null) {
                    // Asks the host for the other type: 1 becomes 2, and 2 or any other value
                    // becomes 1.
                    listener.onSwitchType(accountType == 1 ? 2 : 1, this);
                }
                break;
            case R.id.bt_regist:
                // Hides the soft keyboard of whichever view has focus before submitting.
                View v = getActivity().getCurrentFocus();
                if (v != null) {
                    InputMethodManager inputMethodManage = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManage.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                submitRegister();
                break;
            case R.id.bt_send_code:
                String username = usernameInput.getText().toString();
                // The number is checked as a phone number; an invalid non-empty value marks the
                // username with 116, while an empty field does nothing.
                if (!BukaUtils.isValidPhone(username)) {
                    if (!TextUtils.isEmpty(username)) {
                        showErrorState(116);
                    }
                } else {
                    if (sendCodeTask != null && sendCodeTask.getStatus() == AsyncTask.Status.FINISHED) {
                        sendCodeTask.cancel(true);
                    }
                    // A fresh task is built for every request, since an AsyncTask instance can
                    // only be executed once.
                    sendCodeTask = new SendCodeTask(username);
                    sendCodeTask.executeOnThreadPool();
                }
                break;
        }
    }

    /**
     * Disables submit first, then returns false while any error is shown, which leaves submit
     * disabled. Otherwise it checks in order: username format, password length 6 to 16,
     * confirmation match and a 4-character code, stopping at the first failure. Blank fields skip
     * their check, so this returns true whenever nothing filled in fails; only the submit button's
     * state reflects whether every field is filled.
     */
    private boolean validateInputs() {
        submitButton.setEnabled(false);

        if (state != 0) {
            return false;
        }

        // state is 0 here, so this clears whatever error was painted before.
        showErrorState(state);

        String s_username = usernameInput.getText().toString();
        String s_pwd = passwordInput.getText().toString();
        String s_confirmPwd = confirmPasswordInput.getText().toString();
        String s_code = codeInput.getText().toString();

        //尚未输入任何内容时不提示错误
        if (s_username.length() == 0 && s_pwd.length() == 0 && s_confirmPwd.length() == 0) {
            // An untouched phone form returns false with no message. With the captcha hidden
            // (email), an all-empty form falls through: every check below skips blanks, and it
            // returns true with submit disabled.
            if (captchaLayout.getVisibility() == View.VISIBLE && s_code.length() == 0) {
                return false;
            }
        }

        //验证账号格式
        if (!isBlank(s_username)) {
            // The username is trimmed and checked against the format for the current account type.
            if (!BukaUtils.validateByType(accountType, s_username.trim())) {
                state = 116;
                showErrorState(116);
                return false;
            }
        }

        //验证密码长度
        if (!isBlank(s_pwd)) {
            // For example, 5 or 17 characters set state 2; 6 and 16 pass.
            if (s_pwd.length() < 6 || s_pwd.length() > 16) {
                state = 2;
                showErrorState(2);
                return false;
            }
            // The confirmation is compared only after the password itself has passed the length
            // check.
            if (!isBlank(s_confirmPwd)) {
                if (!s_confirmPwd.equals(s_pwd)) {
                    state = 3;
                    showErrorState(3);
                    return false;
                }
            }
        }

        if (captchaLayout.getVisibility() == View.VISIBLE) {
            // A code, when given, must be exactly 4 characters; "12345" sets state 4.
            if (!isBlank(s_code) && s_code.length() != 4) {
                state = 4;
                showErrorState(4);
                return false;
            }
        }

        // Submit is enabled only when username, password and confirmation are non-blank, plus the
        // code when the captcha row is visible.
        submitButton.setEnabled(!isBlank(s_username) && !isBlank(s_pwd) && !isBlank(s_confirmPwd)
                && (captchaLayout.getVisibility() != View.VISIBLE || !isBlank(s_code)));
        return true;
    }

    /**
     * Validates when a field loses focus and ignores focus gain, so a message appears only after
     * the user leaves a field.
     */
    class FocusValidator implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean focused) {
            if (focused) {
                return;
            }
            validateInputs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used to open the email activation screen; a RESULT_OK return
        // submits the form again.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            submitRegister();
        }
    }

    public void submitRegister() {
        // The views are null after onDestroy, so a late call does nothing.
        if (usernameInput == null || passwordInput == null || confirmPasswordInput == null) {
            return;
        }

        // An error is already on screen; scrolling to the top brings the error text into view.
        if (state != 0) {
            rootView.scrollTo(0, 0);
            return;
        }

        if (!validateInputs()) {
            rootView.scrollTo(0, 0);
            return;
        }

        // Each submission gets a new controller, and any earlier one is cancelled first; the
        // callback object is built once and reused.
        if (registerRequest != null) {
            registerRequest.cancelTask();
        }
        registerRequest = new RegisterController();
        if (registerCallback == null) {
            registerCallback = new RegisterCallback();
        }

        String username = usernameInput.getText().toString();
        // The raw password goes to BukaUtils.md5Salted together with the username, and its result
        // is sent instead of the plain text.
        String password = BukaUtils.md5Salted(username, passwordInput.getText().toString());
        String smsCode = codeInput.getText().toString();

        // The dialog stays up until the callback hides it, or until the user cancels it, which
        // also cancels the request.
        showProgress(true);
        registerRequest.register(accountType, username.trim(), password, smsCode, registerCallback);
    }

    /**
     * Maps the server's job id to the UI: 0 is success, 109 opens email activation, 116, 16 and
     * 119 become error states, and any other value shows a toast or dialog.
     */
    class RegisterCallback implements AdCallback {

        @Override
        public void onAdEvent(int jobId, String desc, int accountType, int xBoySsn, String usaerId, String password) {
            // Hidden first, so every outcome below runs without the dialog showing.
            showProgress(false);

            switch (jobId) {
                case 0:
                    //注册成功
                    if (listener != null) {
                        // The host is notified before the success screen is started.
                        listener.onRegistered(xBoySsn, usaerId, password, desc);
                    }

                    Intent intent = new Intent(getActivity(), ActivityRegistSuccess.class);
                    intent.putExtra("activity_type", 1);
                    // Here accountType is the callback's parameter, not the fragment's field.
                    intent.putExtra("regist_type", accountType);
                    intent.putExtra("account_num", usaerId);
                    startActivity(intent);
                    break;
                case 116://用户名非法
                    state = 116;
                    showErrorState(116);
                    break;
                case 109://邮箱注册，需要邮箱激活
                    Intent email_activation = new Intent(getActivity(), ActivityEmailActivation.class);
                    email_activation.putExtra("key_email", usaerId);
                    email_activation.putExtra("key_msg", desc);
                    // When that screen returns RESULT_OK, onActivityResult resubmits the form.
                    startActivityForResult(email_activation, 1001);
                    break;
                case 16://手机验证码错误
                    state = 16;
                    showErrorState(16);
                    break;
                case 119: // 账号已存在
                    state = 119;
                    showErrorState(119);
                    break;
                default:
                    if (TextUtils.isEmpty(desc)) {
                        // With no server text, the job id is put into the failure string; for
                        // example, job 500 yields a message containing 500.
                        Toast.makeText(getActivity(), getActivity().getString(R.string.txt_fail_xd, jobId), Toast.LENGTH_LONG).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.app_name).setMessage(desc).setPositiveButton(R.string.btn_ok, null).show();
                    }
                    break;
            }
        }
    }

    /**
     * Requests an SMS code off the main thread. onPreExecute disables the send button; on failure
     * it is enabled again, and on success ResendTimer takes over the button.
     */
    class SendCodeTask extends ThreadPoolTask {

        private String username;

        public SendCodeTask(String username) {
            super();
            this.username = username;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new MangaApi().getVerifyCode(1, username);
        }

        @Override
        protected void onPostExecute(Object result) {
            ApiResponse ret = (ApiResponse) result;
            // ret is passed up to the base class before this class handles it.
            super.onPostExecute(ret);
            String msg = "";
            if (ret != null) {
                switch (ret.retCode) {
                    case 0:
                        msg = TextUtils.isEmpty(ret.msg) ? getString(R.string.captcha_sent_hint) : ret.msg;
                        // The server gives the interval in seconds: 60 becomes 60000 ms, and 0 or
                        // a negative value falls back to 50000 ms.
                        long cd = ret.retryInterval > 0 ? ret.retryInterval * 1000 : 1000 * 50;
                        resendTimer = new ResendTimer(cd);
                        resendTimer.start();
                        break;

                    case 119:
                        if (TextUtils.isEmpty(ret.msg)) {
                            // Without server text, a type-specific "account exists" message is
                            // used.
                            msg = getString(accountType == 1 ? R.string.reg_account_exists_hint_email : R.string.reg_account_exists_hint_phone);
                        } else {
                            msg = ret.msg;
                        }
                        // Sets state 119, so the username turns red and submission is blocked
                        // until the username is edited.
                        showErrorState(119);
                        sendCodeButton.setEnabled(true);
                        break;

                    default:
                        sendCodeButton.setEnabled(true);
                        int reason = (null == ret) ? -1 : ret.retCode;
                        // Prefers the server's text; otherwise the return code is formatted into
                        // the failure message.
                        msg = (null == ret || TextUtils.isEmpty(ret.msg)) ? getString(R.string.send_captcha_failed_hint, reason) : ret.msg;
                        break;
                }
            } else {
                sendCodeButton.setEnabled(true);
                // With no response at all, -1 is reported as the reason.
                msg = getString(R.string.send_captcha_failed_hint, -1);
            }

            // A toast is shown only when there is text; on success there is always text, because
            // the sent hint is the fallback.
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Counts down in 1000 ms steps, keeping the send button disabled and showing the seconds left.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onFinish() {
            // Restores the original label and allows another request.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.label_get_captcha);
        }

        @Override
        public void onTick(long second) {
            sendCodeButton.setEnabled(false);
            // The argument is milliseconds remaining, not seconds; 49800 shows as 49.
            sendCodeButton.setText(getString(R.string.label_resend_captcha, second / 1000));
        }
    }

    /**
     * Attached to each input; it clears errors tied to the edited field and updates the submit
     * button on every edit.
     */
    class InputWatcher implements TextWatcher {
        private int viewId = 0;

        public InputWatcher(int viewId) {
            super();
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An error clears only when its own field is edited. For example, 3 clears on editing
            // either password field, 4 or 16 on editing the code, and 116 or 119 on editing the
            // username. Editing any other field leaves it in place.
            if (state != 0) {
                if (viewId == R.id.et_username && (state == 116 || state == 119)) {
                    state = 0;
                    showErrorState(state);
                } else if (viewId == R.id.et_password && state == 2) {
                    state = 0;
                    showErrorState(state);
                } else if ((viewId == R.id.et_password || viewId == R.id.et_password_confirm)
                        && state == 3) {
                    state = 0;
                    showErrorState(state);
                } else if (viewId == R.id.et_verify_code && (state == 4 || state == 16)) {
                    state = 0;
                    showErrorState(state);
                }
            }

            // check value
            String s_user = usernameInput.getText().toString();
            String s_pwd = passwordInput.getText().toString();
            String s_cpwd = confirmPasswordInput.getText().toString();
            String s_code = codeInput.getText().toString();

            // Runs on every keystroke but does not call validateInputs, so format errors still
            // appear only on focus loss or submit.
            submitButton.setEnabled(!isBlank(s_user) && !isBlank(s_pwd) && !isBlank(s_cpwd) &&
                    (captchaLayout.getVisibility() != View.VISIBLE || !isBlank(s_code)));
        }
    }
}
