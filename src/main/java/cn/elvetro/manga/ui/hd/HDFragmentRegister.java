package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AdCallback;
import cn.elvetro.manga.logic.ApiResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RegisterController;
import ui.ActivityLauncher;
import app.util.BukaUtils;

/**
 * Registration fragment for tablet layout.
 * Supports phone and email account modes, validation, and registration flow.
 */
public class HDFragmentRegister extends BukaHDBaseFragment {

    /** Default state, no validation error. */
    public static final int STATE_NONE = 0;

    // All 4 input row layout IDs: username, password, confirm, code
    private static final int[] INPUT_LAYOUT_IDS = {
            R.id.layout_username, R.id.layout_password,
            R.id.layout_confirm_password, R.id.layout_code
    };

    private View rootView;                 // the inflated layout
    private RegisterListener listener;     // callback to parent activity
    private String username;               // initial username from arguments
    private String password;               // initial password from arguments
    private int state;                     // current state: 0 = none, otherwise an error code
    private int accountType = 2;           // 2=phone, 1=email

    // Views
    private Button actionButton;           // shows a hint for the current error state
    private Button sendCodeButton;         // "send verification code" button
    private Button registerButton;         // main register/submit button
    private TextView switchAccountText;    // toggle phone/email text
    private LinearLayout captchaRow;       // verification code input row container

    // 4 input row holders
    private InputRow usernameInput;
    private InputRow passwordInput;
    private InputRow confirmInput;
    private InputRow codeInput;

    // Registration request state
    private RegisterController pendingRequest;    // current registration request
    private ProgressDialog progressDialog;        // shown during registration
    private RegisterCallbackImpl requestCallback; // reused callback (one instance)
    private SendCodeTask sendCodeTask;            // async task for sending code
    private SendCodeCountdown countdownTimer;     // cooldown timer for the send button

    private ClickHandler clickHandler = new ClickHandler();

    /**
     * Groups a text input row's three widgets together: the row container,
     * the EditText, and the clear-text button.
     */
    class InputRow {
        public RelativeLayout layout;
        public EditText input;
        public ImageView clearButton;
    }

    /**
     * Callback interface implemented by the parent activity so it can
     * respond to registration results.
     */
    public interface RegisterListener {
        /** Called when registration is successful. */
        void onRegisterSuccess(String msg, int userId, int isNewUser, String ticket, String lifeToken);

        /** Called when the registration result code is 109. */
        void onVerifyRequired(String message, String username);

        /** Called when the user taps the action button. */
        void onActionRequested();
    }

    /**
     * Validates the current input state and updates the register button's
     * enabled state. Returns false if there's a validation error.
     */
    private boolean validateInputs() {
        // The register button is disabled first, so every early return below leaves it disabled;
        // only a full pass re-enables it.
        registerButton.setEnabled(false);
        // An existing error state blocks validation until an InputWatcher clears it by an edit to
        // the related field, so one error shows at a time.
        if (state != STATE_NONE) {
            return false;
        }
        setStateMessage(state);

        String username = usernameInput.input.getText().toString();
        String pass = passwordInput.input.getText().toString();
        String pass2 = confirmInput.input.getText().toString();
        String code = codeInput.input.getText().toString();

        // An untouched form is not an error: with every field empty, no message is set and the
        // method returns false.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(pass) && TextUtils.isEmpty(pass2)
                && captchaRow.getVisibility() == View.VISIBLE && TextUtils.isEmpty(code)) {
            return false;
        }

        // Validate username format (phone or email depending on account type)
        if (!TextUtils.isEmpty(username) &&
                !BukaUtils.validateByType(accountType, username.trim())) {
            setStateMessage(116);
            state = 116;
            return false;
        }

        // Validate password length (6-16 chars)
        if (!TextUtils.isEmpty(pass)) {
            // The bounds are inclusive: 6 and 16 characters pass, while 5 or 17 set state 2.
            if (pass.length() < 6 || pass.length() > 16) {
                setStateMessage(2);
                state = 2;
                return false;
            }
            // Validate password confirmation
            if (!TextUtils.isEmpty(pass2) && !pass2.equals(pass)){
                setStateMessage(3);
                state = 3;
                return false;
            }
        }

        // Validate captcha code length (must be 4 chars if visible)
        if (captchaRow.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(code)
                && code.length() != 4) {
            setStateMessage(4);
            state = 4;
            return false;
        }

        // Enable register button only if all required fields are filled
        registerButton.setEnabled(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pass)
                && !TextUtils.isEmpty(pass2)
                && (captchaRow.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(code)));
        return true;
    }

    /**
     * Configures the UI for the selected account type (phone or email).
     */
    private void applyAccountType(int type) {
        // Any value other than 1 is treated as phone mode, so the default of 2 and any unknown
        // value both show the captcha row.
        if (type != 1) {
            // Phone account: captcha visible
            switchAccountText.setText(R.string.change_email);
            usernameInput.input.setHint(R.string.hint_phone);
            usernameInput.input.setInputType(InputType.TYPE_CLASS_PHONE);
            captchaRow.setVisibility(View.VISIBLE);
        } else {
            // Email account: captcha hidden
            switchAccountText.setText(R.string.change_phone);
            usernameInput.input.setHint(R.string.hint_email);
            usernameInput.input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            captchaRow.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the action button text based on the current validation state.
     */
    private void setStateMessage(int newState) {
        // This assigns the state field itself, so callers that also set state before calling it
        // have no extra effect.
        this.state = newState;
        switch (newState){
            // Any state not listed, STATE_NONE included, clears the action button text.
            default:
                actionButton.setText("");
                break;
            // 119 comes from the server, for registration or for sending a code, and its text
            // depends on the current account type.
            case 119:
                actionButton.setText(
                        accountType == 1 ?
                                R.string.action_btn_email_switchto_signin : R.string.action_btn_phone_switchto_signin);
                break;
            case 116:
                // Username does not fit the current account type
                actionButton.setText(
                        accountType == 1 ?
                                R.string.action_btn_email_username_invalid : R.string.action_btn_phone_username_invalid);
                break;
            // 16 comes only from the registration callback, and InputWatcher clears it on an edit
            // to the code row.
            case 16:
                actionButton.setText(R.string.action_btn_phone_change_username);
                break;
            case 2:
                // Password length outside 6-16 chars
                actionButton.setText(R.string.action_btn_password_retry);
                break;
            case 3:
                // Password confirmation mismatch
                actionButton.setText(R.string.action_btn_password_write_same);
                break;
            case 4:
                // Verification code has the wrong length
                actionButton.setText(R.string.action_btn_verify_code_retry);
                break;
        }
    }

    /**
     * Shows or hides the progress dialog during registration.
     */
    private void showProgress(boolean progress) {
        if (progress) {
            // The dialog is created once and reused; later calls only show it again.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.progress_network_post));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Cancelling with back is allowed and cancels the pending request, so no result is
                // expected after a user cancel.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancel the in-flight request when user dismisses dialog
                        if (pendingRequest != null) {
                            pendingRequest.cancelTask();
                        }
                    }
                });
            }
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                // hide() keeps the dialog instance for reuse; onDestroy later cancels it and drops
                // the reference.
                progressDialog.hide();
            }
        }
    }

    public void submitRegister() {
        // Guard: state must be clear and inputs valid
        if (state != STATE_NONE || validateInputs() == false) {
            return;
        }

        // Cancel any existing request
        if (pendingRequest != null) {
            pendingRequest.cancelTask();
        }
        pendingRequest = new RegisterController();

        // Reuse or create the callback instance
        if (requestCallback == null) {
            requestCallback = new RegisterCallbackImpl();
        }

        // Extract input values
        String usernameStr = usernameInput.input.getText().toString();
        // md5Salted trims the username it salts with, so the hash matches the trimmed name sent.
        String passwordSalt = BukaUtils.md5Salted(usernameStr,
                passwordInput.input.getText().toString());
        String code = ActivityLauncher.getText(codeInput.input);

        showProgress(true);
        // Phone accounts send captcha code; email accounts send empty code
        pendingRequest.register(accountType, usernameStr.trim(), passwordSalt,
                accountType == 2 ? code : "",
                requestCallback);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement RegisterListener leaves listener null, and every
        // listener call checks for that.
        if (activity != null && activity instanceof RegisterListener) {
            this.listener = (RegisterListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Arguments are optional; without them the fragment starts in phone mode with empty
        // fields.
        Bundle bundle = getArguments();
        if (bundle != null) {
            username = bundle.getString("key_username");
            password = bundle.getString("key_password");
            // Auto-detect account type from the initial username
            if (!TextUtils.isEmpty(username)) {
                if (BukaUtils.isValidEmail(username)) {
                    accountType = 1;
                } else if (BukaUtils.isValidPhone(username)) {
                    accountType = 2;
                }
            }
        }
        rootView = inflater.inflate(R.layout.register_hd, container, false);

        // Initialize all 4 input rows
        InputRow[] rows = {
                usernameInput = new InputRow(), passwordInput = new InputRow(),
                confirmInput = new InputRow(), codeInput = new InputRow()
        };
        for (int i = 0; i < INPUT_LAYOUT_IDS.length; i++) {
            rows[i].layout = (RelativeLayout) rootView.findViewById(INPUT_LAYOUT_IDS[i]);
            rows[i].input = (EditText) rows[i].layout.findViewById(R.id.input_item_edittext);
            rows[i].clearButton = (ImageView) rows[i].layout.findViewById(R.id.input_item_clear_btn);
            rows[i].clearButton.setOnClickListener(new ClearClickListener(rows[i]));
            rows[i].input.setOnFocusChangeListener(new FocusHandler(rows[i]));
            // Each watcher receives its row's layout ID so that an edit clears only the error tied
            // to that row.
            rows[i].input.addTextChangedListener(new InputWatcher(INPUT_LAYOUT_IDS[i]));
        }

        // Wire up buttons
        actionButton = (Button) rootView.findViewById(R.id.action_btn);
        actionButton.setOnClickListener(clickHandler);
        sendCodeButton = (Button) rootView.findViewById(R.id.send_code_btn);
        sendCodeButton.setOnClickListener(clickHandler);
        registerButton = (Button) rootView.findViewById(R.id.signup_btn);
        registerButton.setOnClickListener(clickHandler);
        switchAccountText = (TextView) rootView.findViewById(R.id.text_change);
        switchAccountText.setOnClickListener(clickHandler);
        captchaRow = (LinearLayout) rootView.findViewById(R.id.layout_code_container);

        // Pre-fill initial values from arguments
        if (!TextUtils.isEmpty(username)) {
            usernameInput.input.setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordInput.input.setText(password);
        }

        // This runs after the views are found, because applyAccountType uses captchaRow and
        // switchAccountText.
        applyAccountType(accountType);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel all in-flight operations and release references
        if (pendingRequest != null) {
            pendingRequest.cancelTask();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (sendCodeTask != null) {
            sendCodeTask.cancel(true);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // The send-code task and timer references are not cleared here, only cancelled.
        pendingRequest = null;
        requestCallback = null;
        progressDialog = null;
    }

    // ==================== Inner Classes ====================

    /**
     * Button click handler for all fragment buttons:
     * - action_btn: notifies the listener
     * - send_code_btn: send verification code
     * - signup_btn: submit registration
     * - text_change: toggle between phone and email registration
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_btn:
                    onActionButtonClicked(HDFragmentRegister.this);
                    break;
                case R.id.send_code_btn:
                    sendVerificationCode(HDFragmentRegister.this);
                    break;
                case R.id.signup_btn:
                    // Hide soft keyboard before submitting
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before submitting so the progress dialog is not
                    // partly covered.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    submitRegister();
                    break;
                case R.id.text_change:
                    toggleAccountType(HDFragmentRegister.this);
                    break;
            }
        }
    }

    /**
     * Sends a verification code to the phone number in the username field.
     * Starts a new SendCodeTask.
     */
    static void sendVerificationCode(HDFragmentRegister host) {
        String username = host.usernameInput.input.getText().toString();
        // Codes are sent only for a valid phone number; an empty field is ignored silently, while
        // other invalid text sets state 116.
        if (!BukaUtils.isValidPhone(username)) {
            if (!TextUtils.isEmpty(username)) {
                host.setStateMessage(116);
            }
            return;
        }
        if (host.sendCodeTask != null && host.sendCodeTask.getStatus() == AsyncTask.Status.FINISHED) {
            host.sendCodeTask.cancel(true);
        }
        // Each tap starts a new task; the button stays disabled from onPreExecute until a result
        // re-enables it or the countdown ends.
        host.sendCodeTask = host.new SendCodeTask(username);
        host.sendCodeTask.executeOnThreadPool(new Void[0]);
    }

    /**
     * Toggles between phone and email account mode, clears all input fields.
     */
    static void toggleAccountType(HDFragmentRegister host) {
        // Any value other than 2 switches to phone mode, so the type always ends as 1 or 2.
        host.accountType = host.accountType == 2 ? 1 : 2;
        // Clearing the fields fires the InputWatchers, and setStateMessage then resets any error
        // left over from the old mode.
        host.usernameInput.input.setText("");
        host.passwordInput.input.setText("");
        host.confirmInput.input.setText("");
        host.codeInput.input.setText("");
        host.setStateMessage(STATE_NONE);
        host.applyAccountType(host.accountType);
    }

    /**
     * Handles the action button click by notifying the listener, if any.
     */
    static void onActionButtonClicked(HDFragmentRegister host) {
        if (host.listener != null) {
            host.listener.onActionRequested();
        }
    }

    /**
     * Async task that sends a verification code to the specified phone number.
     * Updates UI based on API result.
     */
    class SendCodeTask extends ThreadPoolTask {
        private String username;

        public SendCodeTask(String username) {
            this.username = username;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MangaApi requester = new MangaApi();
            // The first argument, 1, is passed to getVerifyCode as is.
            return requester.getVerifyCode(1, username);
        }

        @Override
        protected void onPostExecute(Object result) {
            ApiResponse resp = (ApiResponse) result;
            super.onPostExecute(resp);
            String msg = "";

            if (resp != null && (resp.retCode == 0 || resp.retCode == 119)) {
                // On code 0, the send button stays disabled, and the countdown takes over
                // re-enabling it.
                switch (resp.retCode){
                    // On 119, the server message is used when present; otherwise a local text is
                    // shown, and the button is re-enabled.
                    case 119:
                        // Show an error message and re-enable the send button
                        if (TextUtils.isEmpty(resp.msg)){
                            msg = getString(accountType == 1 ?
                                    R.string.action_btn_email_switchto_signin : R.string.action_btn_phone_switchto_signin);
                        } else {
                            msg = resp.msg;
                        }
                        setStateMessage(119);
                        sendCodeButton.setEnabled(true);
                        break;
                    case 0:
                        // SMS sent successfully - start countdown
                        if (TextUtils.isEmpty(resp.msg)) {
                            msg = getString(R.string.message_verify_code_sent);
                        } else {
                            msg = resp.msg;
                        }
                        // The cooldown defaults to 60 s; a positive server retryInterval is in
                        // seconds, so for example 30 becomes 30000 ms.
                        long retryInterval = 60 * 1000;
                        if (resp.retryInterval > 0) {
                            retryInterval = resp.retryInterval * 1000;
                        }
                        countdownTimer = new SendCodeCountdown(retryInterval);
                        countdownTimer.start();
                        break;
                }
            } else {
                // No response, or a code other than 0 and 119
                sendCodeButton.setEnabled(true);
                int code = resp == null ? -1 : resp.retCode;
                if (resp != null && !TextUtils.isEmpty(resp.msg)) {
                    msg = resp.msg;
                } else {
                    msg = getString(R.string.message_sms_unknown_error, code);
                }
            }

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
     * Handles the registration result: notifies the listener, applies
     * the error state to the UI, or shows a toast or an alert dialog.
     */
    class RegisterCallbackImpl implements AdCallback {
        @Override
        public void onAdEvent(int retCode, String msg, int userId, int isNewUser,
                String ticket, String lifeToken) {
            // The progress dialog is hidden for every result before it is dispatched.
            showProgress(false);
            switch (retCode){
                case 0:
                    // Registration successful
                    if (listener != null) {
                        // The listener arguments come from the event parameters in order.
                        listener.onRegisterSuccess(msg, userId, isNewUser, ticket, lifeToken);
                    }
                    break;
                // States 16, 116 and 119 are shown on the action button and block resubmission
                // until the related field is edited.
                case 16:
                    state = 16;
                    setStateMessage(state);
                    break;
                case 116:
                    state = 116;
                    setStateMessage(state);
                    break;
                case 119:
                    state = 119;
                    setStateMessage(state);
                    break;
                // On 109, the username is read again from the field, so it reflects any edit made
                // during the request.
                case 109:
                    // Delegate to parent with the entered username
                    if (listener != null) {
                        String username = ActivityLauncher.getText(usernameInput.input);
                        listener.onVerifyRequired(msg, username);
                    }
                    break;
                default:
                    // A server message opens a dialog; with no message, a toast shows the raw
                    // return code.
                    if (!TextUtils.isEmpty(msg)) {
                        ActivityLauncher.showDialog(
                                new AlertDialog.Builder(getActivity()),
                                R.string.app_name, msg, R.string.ok, null);
                    } else {
                        Toast
                                .makeText(
                                        getActivity(),
                                        getActivity().getString(R.string.message_account_unknown_error, retCode),
                                        Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Countdown timer for the "send verification code" button.
     * Disables the button during countdown, shows remaining seconds.
     * Re-enables the button on finish.
     */
    class SendCodeCountdown extends CountDownTimer {
        public SendCodeCountdown(long millisInFuture) {
            // A tick every 1000 ms means millisUntilFinished / 1000 counts down whole seconds, for
            // example 59999 ms shows 59.
            super(millisInFuture, 1000); // tick every 1 second
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.send_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on every tick so that a re-enable elsewhere cannot shorten
            // the cooldown.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(getString(R.string.retry_send_verify_code, millisUntilFinished / 1000));
        }
    }

    /**
     * Watches text changes in input fields:
     * 1. Clears error state when user edits the related input
     * 2. Enables/disables register button based on which fields are filled
     */
    class InputWatcher implements TextWatcher {
        private int viewId;

        public InputWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void afterTextChanged(Editable edit) {
            // Clear error state when user modifies the errored field
            if (state != STATE_NONE) {
                if (viewId == R.id.layout_username && (state == 116 || state == 119)){
                    state = STATE_NONE;
                    setStateMessage(state);
                } else if (viewId == R.id.layout_password && state == 2){
                    state = STATE_NONE;
                    setStateMessage(state);
                } else if ((viewId == R.id.layout_password || viewId == R.id.layout_confirm_password) && state == 3){
                    state = STATE_NONE;
                    setStateMessage(state);
                } else if (viewId == R.id.layout_code && (state == 16 || state == 4)){
                    state = STATE_NONE;
                    setStateMessage(state);
                }
            }

            // Enable register button only when all required fields are filled
            String username = usernameInput.input.getText().toString();
            String password = passwordInput.input.getText().toString();
            String confirmPw = confirmInput.input.getText().toString();
            String verifyCode = codeInput.input.getText().toString();
            // This mirrors the final check in validateInputs, but it does no format checks; those
            // run when focus is lost.
            registerButton.setEnabled(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
                    && !TextUtils.isEmpty(confirmPw)
                    && (captchaRow.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(verifyCode)));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /** Clears the text in the associated EditText when the ✕ button is clicked. */
    class ClearClickListener implements View.OnClickListener {
        private InputRow holder;

        public ClearClickListener(InputRow holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Clearing the text fires the row's InputWatcher, which updates the error state and
            // the register button.
            holder.input.setText("");
        }
    }

    /** Shows/hides the ✕ button when focus changes, and validates on focus loss. */
    class FocusHandler implements View.OnFocusChangeListener {
        private InputRow holder;

        public FocusHandler(InputRow holder) {
            this.holder = holder;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The clear button shows only on the focused row.
            holder.clearButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            if (!hasFocus) {
                // Re-validate when losing focus
                validateInputs();
            }
        }
    }

}
