/*
 * Runs a two-step flow for changing the phone number bound to the current account. onCreate starts
 * GetUserPhoneTask, which fills originalPhone. Step 1 checks identity with either the password
 * (salted MD5) or a 4-character code sent to that phone, and a server reply of 0 swaps step1Layout
 * for step2Layout and sets step to 2. Step 2 sends the new number and its code; on success it
 * saves the masked number into UserManager, calls notifyLogout and finishes. The fields step,
 * verifyMode and errorState are shared by the click handlers, showError, the SendVercodeButton
 * callbacks and both tasks.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.NamedItem;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.widget.SendVercodeButton;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import app.support.KeyboardWatcher;
import app.support.KeyboardUtils;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import ui.ActivityLauncher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SendVercodeButton pulls getPhone and getType from this class and reports back through
 * onVercodeResult. KeyboardUtils calls onKeyboardChanged, and the status box's retry button calls
 * onRetry.
 */
public class ActivityChangeBindPhone extends BukaTranslucentFragmentActivity implements SendVercodeButton.VercodeCallback, KeyboardUtils.KeyboardListener, View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener{
    /**
     * Created on the first showProgress(true) and reused after that; cancelling it also cancels
     * changeTask.
     */
    private ProgressDialog progressDialog;
    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy, which sets every bound
     * view field to null.
     */
    private Unbinder unbinder;
    
    /**
     * Views of the identity check. step1Layout and step2Layout are shown one at a time, switched
     * by the back listener and by a successful step-1 reply.
     */
    @BindView(R.id.step1Layout)
    LinearLayout step1Layout;
    @BindView(R.id.original_phone_tv)
    TextView originalPhoneTv;
    @BindView(R.id.original_pwd_et)
    EditText originalPwdEt;
    @BindView(R.id.err_tips_1)
    TextView errTips1;
    @BindView(R.id.original_verCode_layout)
    LinearLayout originalVerCodeLayout;
    @BindView(R.id.original_vercode_et)
    EditText originalVercodeEt;
    @BindView(R.id.original_sendcode_btn)
    SendVercodeButton originalSendCodeBtn;
    @BindView(R.id.method_switch_tv)
    TextView methodSwitchTv;
    @BindView(R.id.next_step_btn)
    Button nextStepBtn;

    @BindView(R.id.step2Layout)
    LinearLayout step2Layout;
    @BindView(R.id.err_tips_2)
    TextView errTips2;
    @BindView(R.id.new_phone_et)
    EditText newPhoneEt;
    @BindView(R.id.new_code_et)
    EditText newCodeEt;
    @BindView(R.id.new_sendcode_btn)
    SendVercodeButton newSendCodeBtn;
    @BindView(R.id.bind_btn)
    Button bindBtn;

    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.img)
    SimpleDraweeView avatarIv;

    @BindView(R.id.download_status_box)
    ViewDownloadStatusBox statusBox;

    /**
     * One instance serves both new-number fields, so leaving either field runs the full
     * validateInputs check.
     */
    private ValidateOnFocusListener focusListener = new ValidateOnFocusListener();
    //1密码， 2手机验证码
    int verifyMode = 1;
    //1第一步 ，2第二步
    private int step = 1;

    /**
     * Holds only the most recent request, so cancelling from the dialog or in onDestroy reaches
     * only that task.
     */
    private ChangeBindPhoneTask changeTask;

    /**
     * Static and given the activity explicitly so the listener classes can call it. showError(0,
     * null) stores StateOk again, hides both tip lines and resets the field colors.
     */
    static void resetState(ActivityChangeBindPhone that) {
        that.errorState = StateOk;
        that.showError(0, null);
    }

    /**
     * Handles the confirm dialog's OK button. It switches step 1 to code verification: it hides
     * the password field, shows the code row and relabels the switch link to offer the password
     * again.
     */
    class ChangeBindPhoneMethodListener implements DialogInterface.OnClickListener
    {
        ActivityChangeBindPhone parent = null;
        ChangeBindPhoneMethodListener(ActivityChangeBindPhone parent)
        {
            this.parent = parent;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            parent.verifyMode = 2;
            parent.originalPwdEt.setVisibility(View.GONE);
            parent.originalVerCodeLayout.setVisibility(View.VISIBLE);
            parent.methodSwitchTv.setText(getResources().getString(R.string.change_bind_phone_pwd_verify_tips));
            resetState(parent);
        }
    }

    /**
     * Toolbar back arrow. In step 1 it closes the screen; in step 2 it shows step 1 again and
     * clears errors but keeps the text already typed.
     */
    class ChangeBindPhoneBackListener implements View.OnClickListener
    {
        private ActivityChangeBindPhone parent;
        ChangeBindPhoneBackListener(ActivityChangeBindPhone parent)
        {
            this.parent = parent;
        }
        @Override
        public void onClick(View v)
        {
            if (parent.step == 1) {
                parent.finish();
                return;
            }
            if (parent.step == 2) {
                parent.step1Layout.setVisibility(View.VISIBLE);
                parent.step2Layout.setVisibility(View.GONE);
                resetState(parent);
                parent.step = 1;
                return;
            }
        }
    }

    /**
     * The constructor argument is not stored, so every instance behaves the same: any edit sets
     * errorState to StateOk and hides the error tips, which lets the bind button work again.
     */
    class ResetErrorWatcher implements TextWatcher
    {
        public ResetErrorWatcher(int which)
        {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            errorState = StateOk;
            showError(0 , null);
        }
    }


    /**
     * Filled when "next step" is tapped and reused when bind is tapped, so the step-2 request
     * reuses the step-1 password or code rather than reading the fields again.
     */
    String originalPassword = null;
    String originalVerCode = null;
    String originalPhone = null;
    String newPhone = null;
    @Override
    public void onClick(View view)
    {
        int vid = view.getId();
        if (vid == R.id.bind_btn)
        {
            // While an error is showing, bind taps do nothing until an edit, a mode switch or the
            // back step resets errorState.
            if (errorState != StateOk) {
                return ;
            }
            if( !validateInputs()) {
                return ;
            }
            // Kept in a field because the step-2 success branch of ChangeBindPhoneTask masks this
            // number and saves it.
            newPhone = ActivityLauncher.getText(newPhoneEt);
            String userKey = "";
            String pwd = null;
            String phonePwd = null;
            String originVerCode = null;
            String newVerCode = null;
            // The server identifies the account by the current user's getTitle value in both steps
            // and in GetUserPhoneTask.
            userKey = UserManager.getInstance().getUser().getTitle();
            if (!TextUtils.isEmpty(newPhone))
            {
                // In password mode two hashes are sent: the password salted with getCoverUrl as
                // "password", and the password salted with the new number as "phone_password". In
                // code mode both stay null, which leaves those keys out of the JSON.
                if (!TextUtils.isEmpty(originalPassword) && verifyMode == 1) {
                    pwd = BukaUtils.md5Salted(UserManager.getInstance().getUser().getCoverUrl(), originalPassword);
                    phonePwd = BukaUtils.md5Salted(newPhone, originalPassword);
                }
                newVerCode = ActivityLauncher.getText(newCodeEt);
                if (verifyMode == 2) {
                    originVerCode = originalVerCode;
                }
                showProgress(true);
                // step is 2 at this point, and the new number and its code are added to the step-1
                // credentials.
                changeTask = new ChangeBindPhoneTask(verifyMode, step, userKey, newPhone, phonePwd, pwd, originVerCode, newVerCode);

                changeTask.executeOnThreadPool();
            }
        }
        else if (vid == R.id.method_switch_tv)
        {
            // Going back to password mode happens at once; going to code mode waits for the user
            // to confirm in a dialog.
            if (verifyMode == 2)
            {
                verifyMode = 1;
                originalPwdEt.setVisibility(View.VISIBLE);
                originalVerCodeLayout.setVisibility(View.GONE);
                methodSwitchTv.setText(getResources().getString(R.string.change_bind_phone_verCode_verify_tips));
            }
            else if (verifyMode == 1)
            {
                // The cancel label is on the positive button, which has no handler, and the OK
                // label is on the negative button, which carries ChangeBindPhoneMethodListener, so
                // only OK changes the mode.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChangeBindPhone.this);
                builder.setTitle(R.string.say_tips)
                        .setMessage(getResources().getString(R.string.change_bind_phone_verCode_verify_confirm))
                        .setPositiveButton(R.string.btn_cancel, null)
                        .setNegativeButton(R.string.btn_ok, new ChangeBindPhoneMethodListener(ActivityChangeBindPhone.this))
                        .show();
            }
            // Runs as soon as the link is tapped, before any dialog answer; the dialog's listener
            // resets the state again if the mode changes.
            resetState(this);
        }
        else if (vid == R.id.next_step_btn)
        {
            if (verifyMode == 1)
            {
                originalPassword = originalPwdEt.getText().toString();
                // An empty field returns with no error shown and no request sent.
                if (isBlank(originalPassword))
                {
                    return ;
                }
                // The allowed length is 6 to 16 characters inclusive. For example, a 5-character
                // password sets StateOriginPwdAlert and shows register_password_tip under step 1.
                if (originalPassword.length() < 6 || originalPassword.length() > 16)
                {
                    errorState = StateOriginPwdAlert;
                    showError(StateOriginPwdAlert , null);
                    return ;
                }
            }
            else if (verifyMode == 2)
            {
                originalVerCode = ActivityLauncher.getText(originalVercodeEt);
                if (isBlank(originalVerCode))
                {
                    return ;
                }
                // The code must be exactly 4 characters; for example, "123" or "12345" shows
                // register_code_tip on the step-1 line.
                if (originalVerCode.length() != 4)
                {
                    errorState = StateVercodeAlert;
                    showError(StateVercodeAlert , null);
                    return ;
                }
            }
            String userKey = "";
            String pwd = null;
            String origin_verCode = null;
            userKey = UserManager.getInstance().getUser().getTitle();
            if (!TextUtils.isEmpty(originalPassword) && verifyMode == 1)
            {
                pwd = BukaUtils.md5Salted(UserManager.getInstance().getUser().getCoverUrl(), originalPassword);
            }
            if (verifyMode == 2)
            {
                origin_verCode = originalVerCode;
            }

            // The step-1 request carries no new-number data. No explicit showProgress call is made
            // here because onPreExecute shows the dialog.
            changeTask = new ChangeBindPhoneTask(verifyMode, step, userKey, null, null, pwd, origin_verCode, null);
            changeTask.executeOnThreadPool();
        }
    }

    /**
     * Views must be bound before any listener is set. The phone fetch starts last; until it
     * succeeds, getPhone has no number for sending a step-1 code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_bind_phone);
        KeyboardWatcher.install(this);
        unbinder = ButterKnife.bind(this);
        // Looks up the same id that ButterKnife already bound, before the retry listener is
        // attached.
        statusBox = findViewById(R.id.download_status_box);
        statusBox.setIDownloadStatusBoxBtn(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new ChangeBindPhoneBackListener(this));

        // Every input clears errors when edited, but only the two step-2 fields are also checked
        // when they lose focus.
        originalVercodeEt.addTextChangedListener(new ResetErrorWatcher(R.id.original_vercode_et));
        originalPwdEt.addTextChangedListener(new ResetErrorWatcher(R.id.original_pwd_et));
        newPhoneEt.setOnFocusChangeListener(focusListener);
        newPhoneEt.addTextChangedListener(new ResetErrorWatcher(R.id.new_phone_et));
        newCodeEt.setOnFocusChangeListener(focusListener);
        newCodeEt.addTextChangedListener(new ResetErrorWatcher(R.id.new_code_et));
        originalSendCodeBtn.setISendVercode(this);
        newSendCodeBtn.setISendVercode(this);

        // setFlags replaces the paint's whole flag set with the underline flag alone, rather than
        // adding it.
        methodSwitchTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        nextStepBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        methodSwitchTv.setOnClickListener(this);

        // Shows the user's getIconUrl value; the step-2 success path writes the masked new number
        // into this same property.
        originalPhoneTv.setText(UserManager.getInstance().getUser().getIconUrl());
        String url = UserManager.getInstance().getUser().getTagLine();
        // If the getTagLine value is empty, the image is cleared; otherwise a Fresco controller
        // loads that URI, reusing the old controller and playing any animation.
        if (!TextUtils.isEmpty(url)) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(avatarIv.getController())
                    .setAutoPlayAnimations(true)
                    .setUri(url)
                    .build();
            avatarIv.setController(controller);
        } else {
            avatarIv.setImageURI((String) null);
        }
        KeyboardUtils.registerKeyboardListener(this, this);
        // Until this request succeeds, originalPhone stays null and step-1 code requests cannot
        // get a number.
        GetUserPhoneTask task = new GetUserPhoneTask(UserManager.getInstance().getUser().getTitle());
        task.executeOnThreadPool();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: hide the keyboard while scrollView is still bound, unbind the views,
        // then cancel the pending change request and close the dialog.
        KeyboardUtils.hideKeyboard(scrollView);
        if(unbinder !=null)
            unbinder.unbind();
        if(changeTask != null)
        {
            changeTask.cancel(true);
            changeTask = null;
        }
        if(progressDialog != null)
        {
            progressDialog.cancel();
            progressDialog =null;
        }
    }

    /**
     * Checks the step-2 inputs. It returns false when an error is already shown, when either field
     * is empty (with no tip), when the number fails BukaUtils.isValidPhone, or when the code is
     * not 4 characters. Only the last two cases set an error. It runs on bind taps and whenever a
     * new-number field loses focus.
     */
    private boolean validateInputs() {
        if (errorState != StateOk) {
            return false;
        }
        showError(0, null);
        String phoneNumber = newPhoneEt.getText().toString();
        String verCode = ActivityLauncher.getText(newCodeEt);
        // If either field is empty, validation stops here without a tip, so leaving the phone
        // field while the code is still empty shows nothing.
        if (isBlank(phoneNumber) || isBlank(verCode)) {
            return false;
        }
        // By this point both strings are non-empty, so the isBlank guards here and below always
        // pass; the phone is trimmed before checking, but the code is not.
        if (!isBlank(phoneNumber) && !BukaUtils.isValidPhone(phoneNumber.trim())) {
            errorState = StatePhoneNumberAlert;
            showError(StatePhoneNumberAlert, null);
            return false;
        }
        if (!isBlank(verCode) && verCode.length() != 4) {
            errorState = StateVercodeAlert;
            showError(StateVercodeAlert, null);
            return false;
        }
        return true;
    }

    /**
     * Only null or "" count as blank; a string of spaces passes this check.
     */
    private boolean isBlank(String s) {
        return (s == null || s.equals(""));
    }

    /**
     * Holds the code last passed to showError. Codes 16, 119 and 120 match server retCode values
     * handled in ChangeBindPhoneTask, while 2, 4 and 116 come from local input checks.
     */
    private int errorState;
    public static final int StateOk = 0;    //状态正常
    public static final int StateOriginPwdAlert = 2;    //原始密码提示
    public static final int StateVercodeAlert = 4; //验证码提示
    public static final int StatePhoneNumberAlert = 116;//手机号提示
    public static final int StateOriginPwdIncorrect = 16;//原始密码错误
    public static final int StateCaptchaIncorrect = 119;//验证码错误
    public static final int StatePhoneNumberExists = 120;//手机号已存在

    /**
     * Every call first resets all four inputs to the normal text color and makes both tip lines
     * visible. The case then writes one tip and colors one field. StateOk, and any code with no
     * case, hides both tips. For codes that depend on the step, step 1 writes errTips1 and step 2
     * writes errTips2. A non-empty server message replaces the default text.
     */
    private void showError(int error, String tips) {
        errorState = error;

        originalPwdEt.setTextColor(getResources().getColor(com.handmark.pulltorefresh.library.R.color.text_title));
        originalVercodeEt.setTextColor(getResources().getColor(com.handmark.pulltorefresh.library.R.color.text_title));
        newPhoneEt.setTextColor(getResources().getColor(com.handmark.pulltorefresh.library.R.color.text_title));
        newCodeEt.setTextColor(getResources().getColor(com.handmark.pulltorefresh.library.R.color.text_title));

        errTips1.setVisibility(View.VISIBLE);
        errTips2.setVisibility(View.VISIBLE);
        // Example: a server reply of 119 with an empty msg at step 2 puts register_code_error into
        // errTips2 and colors newCodeEt.
        switch (error) {
            case StateOk:
                errTips1.setVisibility(View.GONE);
                errTips1.setText("");
                errTips2.setVisibility(View.GONE);
                errTips2.setText("");
                break;
            case StateOriginPwdAlert:
                errTips1.setText(R.string.register_password_tip);
                originalPwdEt.setTextColor(getResources().getColor(2131099960));
                break;
            case StateVercodeAlert:
                if (step == 1) {
                    errTips1.setText(R.string.register_code_tip);
                    originalVercodeEt.setTextColor(getResources().getColor(2131099961));
                }
                else if (step == 2)
                {
                    errTips2.setText(R.string.register_code_tip);
                    newCodeEt.setTextColor(getResources().getColor(2131099961));
                }
                break;
            case StatePhoneNumberAlert:
                errTips2.setText(R.string.change_bind_phone_phone_number_error_tips);
                newPhoneEt.setTextColor(getResources().getColor(2131099961));
                break;
            case StateOriginPwdIncorrect:
                if (step == 1) {
                    errTips1.setText(TextUtils.isEmpty(tips) ? getString(R.string.register_pwd_or_name_error) : tips);
                    originalVercodeEt.setTextColor(getResources().getColor(2131099961));
                } else if (step == 2) {
                    errTips2.setText(TextUtils.isEmpty(tips) ? getString(R.string.register_pwd_or_name_error) : tips);
                    newCodeEt.setTextColor(getResources().getColor(2131099961));
                }
                break;
            case StateCaptchaIncorrect:
                if (step == 1) {
                    errTips1.setText(TextUtils.isEmpty(tips) ? getString(R.string.register_code_error) : tips);
                    originalVercodeEt.setTextColor(getResources().getColor(2131099961));
                } else if (step == 2) {
                    errTips2.setText(TextUtils.isEmpty(tips) ? getString(R.string.register_code_error) : tips);
                    newCodeEt.setTextColor(getResources().getColor(2131099961));
                }
                break;
            case StatePhoneNumberExists:
                errTips2.setText(TextUtils.isEmpty(tips) ? getString(R.string.register_cellphone_exists) : tips);
                newPhoneEt.setTextColor(getResources().getColor(2131099960));
                break;
            default:
                errTips1.setVisibility(View.GONE);
                errTips1.setText("");
                errTips2.setVisibility(View.GONE);
                errTips2.setText("");
                break;
        }

    }

    /**
     * Passing true builds the dialog once and shows it. It cannot be dismissed by touching
     * outside, but the back key cancels it, and that cancels changeTask. Passing false dismisses
     * it only if it is showing.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.tip_isloading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (changeTask != null) {
                            changeTask.cancel(true);
                        }

                    }
                });
            }
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Posts one func_changebindphone request and reports the result on the UI thread. All
     * parameters are copied at construction, so later edits to the activity fields do not change a
     * request already sent.
     */
    class ChangeBindPhoneTask extends ThreadPoolTask<Void, Void, Object> {
        int type = 1;
        int step = 1;
        String userKey = "";
        String newPhone = null;
        String phonePassword = null;
        String password = null;
        String verCode = null;
        String newVerCode = null;

        public ChangeBindPhoneTask(int type, int step, String userKey, String newPhone, String phonePassword, String password, String verCode, String newVerCode) {
            this.type = type;
            this.step = step;
            this.userKey = userKey;
            this.newPhone = newPhone;
            this.phonePassword = phonePassword;
            this.password = password;
            this.verCode = verCode;
            this.newVerCode = newVerCode;
        }

        @Override
        protected Object doInBackground(Void... params) {
            MangaApi mApi = new MangaApi();
            String postParams = "";
            // JSONObject.put with a null value removes the key, so the parameters this step does
            // not use are left out of the request.
            JSONObject j = new JSONObject();
            try {
                j.put("f", "func_changebindphone");
                j.put("userkey", userKey);

                j.put("type", type);
                j.put("step", step);
                j.put("password", password);
                j.put("phone_password", phonePassword);
                j.put("phone_number", newPhone);
                j.put("vcode", verCode);
                j.put("new_vcode", newVerCode);
                postParams = j.toString();
            } catch (JSONException e) {
            }
            // If building the JSON threw, postParams is still "" and is posted anyway; a null from
            // BaseResponse.parse leads to the generic failure toast.
            String ret = mApi.postToServer(postParams);
            BaseResponse response = BaseResponse.parse(ret);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            BaseResponse result = (BaseResponse) o;
            // Hidden before any branch, so the dialog closes on success and on failure alike.
            showProgress(false);
            if (result == null) {
                Toast.makeText(ActivityChangeBindPhone.this, getString(2131689702), Toast.LENGTH_LONG).show();
            } else {
                switch (result.retCode) {
                    case 0:
                        // Reads the activity's step, not the task's own step field, so the branch
                        // follows the screen's current step.
                        if (ActivityChangeBindPhone.this.step == 1)
                        {
                            step1Layout.setVisibility(View.GONE);
                            step2Layout.setVisibility(View.VISIBLE);
                            resetState(ActivityChangeBindPhone.this);
                            ActivityChangeBindPhone.this.step = 2;
                            // Gives the new-number field focus so entry can start straight away on
                            // the step-2 screen.
                            newPhoneEt.setFocusable(true);
                            newPhoneEt.setFocusableInTouchMode(true);
                            newPhoneEt.requestFocus();
                            newPhoneEt.findFocus();
                        }
                        else if (ActivityChangeBindPhone.this.step == 2)
                        {
                            Toast.makeText(ActivityChangeBindPhone.this, ActivityChangeBindPhone.this.getResources().getString(R.string.change_bind_phone_success_tips), Toast.LENGTH_SHORT).show();

                            // The masked number is stored with setIconUrl and saved. notifyLogout
                            // runs before the screen closes, so the bound number changes only
                            // after the server returns 0 for step 2.
                            String phone = getShowPhone(newPhone);
                            ComicInfo comicInfo = UserManager.getInstance().getUser();
                            comicInfo.setIconUrl(phone);
                            UserManager userManager = UserManager.getInstance();
                            userManager.copyUserInfo(comicInfo);
                            userManager.saveUserInfo(ActivityChangeBindPhone.this);
                            userManager.notifyLogout();
                            ActivityChangeBindPhone.this.finish();
                        }
                        break;
                    // These three server codes show inline errors using the server's msg. Any
                    // other non-zero code shows a toast with the code, or a dialog if the server
                    // sent a message.
                    case StateOriginPwdIncorrect:
                        errorState = StateOriginPwdIncorrect;
                        showError(errorState, result.msg);
                        break;
                    case StateCaptchaIncorrect:
                        errorState = StateCaptchaIncorrect;
                        showError(errorState, result.msg);
                        break;
                    case StatePhoneNumberExists:
                        errorState = StatePhoneNumberExists;
                        showError(errorState, result.msg);
                        break;
                    default:
                        if (TextUtils.isEmpty(result.msg)) {
                            Toast.makeText(ActivityChangeBindPhone.this, getString(2131689702, result.retCode), Toast.LENGTH_LONG).show();
                        } else {
                            new AlertDialog.Builder(ActivityChangeBindPhone.this)
                                    .setTitle(R.string.say_tips)
                                    .setMessage(result.msg)
                                    .setPositiveButton(2131689722, null)
                                    .show();
                        }
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }
    }

    /**
     * Fetches the current user's phone number with func_getuserphone, showing the status box's
     * loading state first. ret, phone and msg default to -1, "" and "" when absent. An empty or
     * unparsable response returns null.
     */
    class GetUserPhoneTask extends ThreadPoolTask<Void, Void, Object> {
        String userKey = "";

        public GetUserPhoneTask(String userKey) {
            this.userKey = userKey;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            MangaApi api = new MangaApi();
            String postParams = "";
            try {
                JSONObject j = new JSONObject();
                j.put("f", "func_getuserphone");
                j.put("userkey", userKey);
                postParams = j.toString();
            } catch (JSONException e) {

            }
            String ret = api.postToServer(postParams);
            NamedItem item = new NamedItem();
            // A null or empty body skips parsing and returns null, which onPostExecute treats as a
            // failure.
            if (ret != null && !ret.equals("")) {
                try {
                    JSONObject j = new JSONObject(ret);
                    item.retCode = BukaUtils.optInt(j, "ret", -1);
                    item.name = BukaUtils.optString(j, "phone", "");
                    item.msg = BukaUtils.optString(j, "msg", "");
                    return item;
                } catch (JSONException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            NamedItem result = (NamedItem) o;
            // Only ret 0 counts as success. For example, a reply without "ret" parses as -1 and
            // shows the retry box; onRetry then starts a new fetch.
            if (result != null && result.retCode == 0) {
                // statusBox is null after onDestroy unbinds the views, so each use here is
                // null-checked.
                ViewDownloadStatusBox box = ActivityChangeBindPhone.this.statusBox;
                if (box != null) {
                    box.hideBox();
                }
                originalPhone = result.name;
            } else {
                ViewDownloadStatusBox box = ActivityChangeBindPhone.this.statusBox;
                if (box != null) {
                    box.showErrorWithRetry(R.string.tip_network_disconnected, R.string.tip_retry, 0);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewDownloadStatusBox box = ActivityChangeBindPhone.this.statusBox;
            if (box != null) {
                box.showLoading();
            }
        }
    }

    /**
     * Runs validateInputs only when focus leaves a field; gaining focus does nothing.
     */
    class ValidateOnFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                validateInputs();
            }
        }
    }

    // verCode interface
    @Override
    public void onVercodeResult(int retCode, String msg) {
        // A non-zero retCode with no message falls back to verCode_server_error formatted with the
        // code. A zero retCode with no message falls back to verCode_send_success. A server
        // message is shown unchanged.
        if (retCode != 0) {
            if (TextUtils.isEmpty(msg)) {
                msg = this.getString(R.string.verCode_server_error, retCode);
            }
        } else {
            if (TextUtils.isEmpty(msg)) {
                msg = this.getString(R.string.verCode_send_success);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getPhone() {
        // Step 1 uses the number fetched by GetUserPhoneTask; step 2 reads the new-number field.
        String phone = null;
        if (step == 1) {
            phone = originalPhone;
        } else if (step == 2) {
            phone = ActivityLauncher.getText(newPhoneEt);
        }
        // An invalid number returns null. The phone error tip appears only when some text was
        // present, so a null originalPhone at step 1 gives null with no tip.
        if (!BukaUtils.isValidPhone(phone)) {
            if (!TextUtils.isEmpty(phone)) {
                showError(StatePhoneNumberAlert, null);
            }
            return null;
        }
        return phone;
    }
    @Override
    public int getType() {
        // Returns 5 at step 1 and 6 at any other step.
        return step == 1 ? 5 : 6;
    }

    @Override
    public void onKeyboardChanged(final boolean bottom, int type) {
        // The scroll is posted so it runs after the pending layout pass; bottom true scrolls to
        // the end of the form and false to the top.
        scrollView.post(new Runnable() {
            public void run() {
                if (bottom)
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                else
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Numbers that fail isValidPhone become "". Otherwise characters 0–2 are kept, "****" is
     * added, then everything from index 7 on. For example, 13800001234 becomes 138****1234.
     */
    private String getShowPhone(String phone) {
        if (!BukaUtils.isValidPhone(phone)) {
            return "";
        }
        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }

    /**
     * 下载状态框retry
     */
    @Override
    public void onRetry(int source) {
        // source is ignored, so any retry from the status box fetches the phone again with the
        // current user's getTitle key.
        GetUserPhoneTask task = new GetUserPhoneTask(UserManager.getInstance().getUser().getTitle());
        task.executeOnThreadPool();
    }
}
