/*
 * Lets the logged-in user bind a phone number by entering a phone and a 4-character verification
 * code, requesting the code through SendVercodeButton and submitting with the bind button. errCode
 * holds the one current input error, 0 meaning none. validateInputs, showError and the text
 * watchers set and clear it, and showError colours the faulty field and shows the tip. Submitting
 * runs BindPhoneTask on the thread pool behind a cancellable progress dialog. Ret 0 stores a
 * masked phone in the user record and opens ActivityRegistSuccess, ret 16 or 119 become field
 * errors, and other codes give a toast or a dialog.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.TextInfo;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.widget.SendVercodeButton;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

import app.support.KeyboardUtils;
import app.support.KeyboardWatcher;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import ui.ActivityLauncher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBindPhone extends BukaTranslucentFragmentActivity implements
        SendVercodeButton.VercodeCallback, KeyboardUtils.KeyboardListener, View.OnClickListener {
    /**
     * onKeyboardChanged scrolls this view to the bottom when the keyboard shows and back to the
     * top when it hides.
     */
    @BindView(com.facebook.login.R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.phone)
    EditText phoneEt;
    @BindView(R.id.vercode)
    EditText vercodeEt;
    @BindView(R.id.bind_phone)
    Button bindBtn;
    @BindView(R.id.error_tips)
    TextView errTips;
    @BindView(R.id.send_vercode)
    SendVercodeButton sendVerCodeTv;
    @BindView(R.id.avatar_iv)
    SimpleDraweeView avatarIv;

    private ValidateOnFocusListener focusListener = new ValidateOnFocusListener();
    private Unbinder unbinder;
    private BindPhoneTask bindTask;
    /**
     * The codes in use are 4 (wrong code length), 16 (code rejected by the server), 116 (invalid
     * phone) and 119 (phone already registered).
     */
    private int errCode; //0 ---无错误，正确状态
    private ProgressDialog progressDialog;

    /**
     * Shared by both inputs, so when either field loses focus both fields are validated.
     */
    private class ValidateOnFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                validateInputs();
            }
        }
    }

    /**
     * The bind button is disabled first and re-enabled only at the end, so every early return
     * leaves it disabled. If errCode is already non-zero, it returns false at once. Example: a
     * valid phone with vercode "123" sets 4 and returns false. Both fields empty returns false
     * with no tip. An empty phone with a 4-character code returns true, but the button stays
     * disabled.
     */
    private boolean validateInputs() {
        bindBtn.setEnabled(false);
        if (errCode != 0) {
            return false;
        }

        // errCode is 0 at this point, so this hides any old tip and resets both text colours.
        showError(errCode, null);
        String phone = phoneEt.getText().toString();
        String vercode = ActivityLauncher.getText(vercodeEt);
        if (isEmpty(phone) && isEmpty(vercode)) {
            return false;
        }

        // Only a non-empty phone is checked, and it is trimmed before BukaUtils.isValidPhone sees
        // it.
        if (!isEmpty(phone) && !BukaUtils.isValidPhone(phone.trim())) {
            errCode = 116;
            showError(errCode, null);
            return false;
        }

        if (!isEmpty(vercode) && vercode.length() != 4) {
            errCode = 4;
            showError(errCode, null);
            return false;
        }

        bindBtn.setEnabled(!isEmpty(phone) && !isEmpty(vercode));
        return true;
    }

    private boolean isEmpty(String keyWord) {
        return keyWord == null || keyWord.equals("");
    }

    /**
     * Stores code in errCode, resets both fields to the normal colour, then sets the tip text and
     * turns the matching field red for that code. Any code not listed, including 0, hides and
     * empties the tip. For 16 and 119 a non-empty server message replaces the default string.
     */
    private void showError(int code, String msg) {
        errCode = code;

        int textClr = this.getResources().getColor(com.handmark.pulltorefresh.library.R.color.text_title);
        phoneEt.setTextColor(textClr);
        vercodeEt.setTextColor(textClr);
        errTips.setVisibility(View.VISIBLE);

        switch (code) {
            default://无错误
                errTips.setVisibility(View.GONE);
                errTips.setText("");
                break;

            case 4://验证码错信
                errTips.setText(R.string.common_error_vercode);
                vercodeEt.setTextColor(this.getResources().getColor(R.color.text_wrong_input));
                break;
            case 16://验证码不正确
                String tips = isEmpty(msg) ? getString(R.string.bind_user_view_vcode_wrong) : msg;
                errTips.setText(tips);
                vercodeEt.setTextColor(this.getResources().getColor(R.color.text_wrong_input));
                break;
            case 116://手机号错误
                errTips.setText(R.string.common_error_phone);
                phoneEt.setTextColor(this.getResources().getColor(R.color.text_wrong_input));
                break;
            case 119://手机号已经被注册
                tips = isEmpty(msg) ? getString(R.string.bind_or_login_user_view_phone_has_been_register) : msg;
                errTips.setText(tips);
                phoneEt.setTextColor(this.getResources().getColor(R.color.text_wrong_input));
                break;
        }
    }

    /**
     * The dialog is built once and reused. Outside touches are ignored, but cancelling it, for
     * example with the back key, cancels the running bindTask. Hiding does nothing unless the
     * dialog is showing.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.bind_request));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (bindTask != null) {
                            bindTask.cancel(true);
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
     * Holds the user key, phone and code taken at submit time, so later edits to the inputs do not
     * change the request.
     */
    class BindPhoneTask extends ThreadPoolTask {
        String phoneNum;
        String vercode;
        String userKey;

        public BindPhoneTask(String userKey, String phoneNum, String vercode) {
            this.userKey = userKey;
            this.phoneNum = phoneNum;
            this.vercode = vercode;
        }

        @Override
        protected Object doInBackground(Object... params) {
            MangaApi api = new MangaApi();
            TextInfo info = null;
            String userKey = this.userKey;
            String phoneNum = this.phoneNum;
            String vercode = this.vercode;
            JSONObject obj = new JSONObject();
            String jsonstr = "";
            try {
                obj.put("f", "func_bindphone");
                obj.put("userkey", userKey);
                obj.put("phone_num", phoneNum);
                obj.put("vcode", vercode);
                jsonstr = obj.toString();
            } catch (JSONException e) {
            }
            String result = api.postToServer(jsonstr);
            // A null or empty reply leaves info null. A reply without an integer ret makes getInt
            // throw JSONException, which also yields null, and onPostExecute reports null as a
            // bind-failure toast.
            if (result != null && !result.equals("")) {
                try {
                    info = new TextInfo();
                    JSONObject jobj1 = new JSONObject(result);
                    info.retCode = jobj1.getInt("ret");
                    String phone_mask = BukaUtils.optString(jobj1, "phone_mask", "");//手机号
                    info.text = BukaUtils.optString(jobj1, "msg", "");
                } catch (JSONException e) {
                    info = null;
                }
            }
            return info;
        }

        @Override
        protected void onPostExecute(Object result) {
            TextInfo info = (TextInfo) result;
            // The progress dialog is dismissed before any outcome is handled.
            showProgress(false);
            if (info == null) {
                Toast.makeText(ActivityBindPhone.this, getString(R.string.bind_fail), Toast.LENGTH_LONG).show();
            } else {
                int code = info.retCode;
                switch (code) {
                    case 0:// ret 0 ---绑定成功

                        ComicInfo user = UserManager.getInstance().getUser();
                        String phone = this.phoneNum;
                        // Masking keeps the first 3 characters and everything from index 7.
                        // Example: an 11-character 12345678901 becomes 123****8901. A phone that
                        // isValidPhone rejects is stored as an empty string.
                        if (BukaUtils.isValidPhone(phone)) {
                            String first = phone.substring(0, 3);
                            String second = phone.substring(7, phone.length());
                            phone = first + "****" + second;
                        } else {
                            phone = "";
                        }
                        // The masked phone is written through setIconUrl, copied into UserManager,
                        // saved and followed by notifyLogout. ActivityRegistSuccess then opens
                        // with activity_type 2 and the masked number, and this screen finishes.
                        user.setIconUrl(phone);
                        UserManager userManager = UserManager.getInstance();
                        userManager.copyUserInfo(user);
                        userManager.saveUserInfo(ActivityBindPhone.this);
                        userManager.notifyLogout();

                        Intent intent = new Intent(ActivityBindPhone.this, ActivityRegistSuccess.class);
                        intent.putExtra("activity_type", 2);
                        intent.putExtra("account_num", phone);
                        ActivityBindPhone.this.startActivity(intent);
                        ActivityBindPhone.this.finish();
                        break;

                    case 16://验证码错误
                        errCode = 16;
                        showError(errCode, info.text);
                        break;

                    case 119://手机号被注册
                        errCode = 119;
                        showError(errCode, info.text);
                        break;
                    default:///绑定失败
                        // For any other code, an empty server message gives a toast with the code
                        // formatted into bind_fail; otherwise the server text is shown in a
                        // dialog.
                        if (TextUtils.isEmpty(info.text)) {
                            Toast.makeText(ActivityBindPhone.this, getString(R.string.bind_fail, info.retCode), Toast.LENGTH_LONG).show();
                        } else {
                            ActivityBindPhone.this.showsubmitInfoDialog(info.text);
                        }
                        break;
                }
            }
        }
    }

    private void showsubmitInfoDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBindPhone.this);
        builder.setTitle(R.string.feedback);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Each input gets a watcher carrying its own field id, so typing clears only that field's
     * errors.
     */
    class InputTextWatcher implements TextWatcher {
        private int fieldId = 0;

        public InputTextWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing the phone clears 116 or 119, and editing the code clears 4 or 16; an error
            // that belongs to the other field stays shown.
            if (errCode != 0) {
                //清除特定错误提示
                if (fieldId == R.id.phone && (errCode == 116 || errCode == 119)) {
                    errCode = 0;
                    showError(errCode, null);
                } else if (fieldId == R.id.vercode && (errCode == 4 || errCode == 16)) {
                    errCode = 0;
                    showError(errCode, null);
                }
            }

            String phone = phoneEt.getText().toString();
            String vercode = vercodeEt.getText().toString();
            // Here the button depends only on whether both fields are filled, not on their format;
            // validateInputs checks the format when a field loses focus.
            if (isEmpty(phone) || isEmpty(vercode)) {
                bindBtn.setEnabled(false);
            } else {
                bindBtn.setEnabled(true);
            }
        }
    }

    /**
     * Feedback after a code is sent. A non-zero code shows the server message or send_sms_fail
     * with the code; 0 shows the message or send_sms_ok.
     */
    @Override
    public void onVercodeResult(int code, String msg) {
        if (code != 0) {
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.send_sms_fail, code);
            }
        } else {
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.send_sms_ok);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Supplies the phone for VercodeCallback only when isValidPhone accepts it. Otherwise it
     * returns null, after showing error 116 if the field is not empty.
     */
    @Override
    public String getPhone() {
        String phone = phoneEt.getText().toString();
        if (!BukaUtils.isValidPhone(phone)) {
            if (!TextUtils.isEmpty(phone)) {
                showError(116, null);
            }
            return null;
        }

        return phone;
    }

    @Override
    public void onClick(View view) {
        // Only the bind button is handled. A submit needs no pending errCode and a true result
        // from validateInputs, which also sets the button's enabled state again from the current
        // inputs.
        switch (view.getId()) {
            case R.id.bind_phone://绑定手机号
                if (phoneEt == null || vercodeEt == null) {
                    return;
                }

                if (errCode != 0) {
                    return;
                }

                if (!validateInputs()) {
                    return;
                }

                // The user key sent to the server is the current user's getTitle value.
                String userKey = UserManager.getInstance().getUser().getTitle();
                String phone = ActivityLauncher.getText(phoneEt);
                String vercode = ActivityLauncher.getText(vercodeEt);
                showProgress(true);
                bindTask = new BindPhoneTask(userKey, phone, vercode);
                bindTask.executeOnThreadPool();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        KeyboardWatcher.install(this);
        // ButterKnife fills the @BindView fields here, after setContentView, and every view use
        // below depends on that order.
        unbinder = ButterKnife.bind(this);

        Toolbar titleBar = findViewById(R.id.header_layout);
        titleBar.setNavigationOnClickListener(new BindPhoneBackListener(this));

        phoneEt.setOnFocusChangeListener(focusListener);
        phoneEt.addTextChangedListener(new InputTextWatcher(R.id.phone));

        vercodeEt.setOnFocusChangeListener(focusListener);
        vercodeEt.addTextChangedListener(new InputTextWatcher(R.id.vercode));

        sendVerCodeTv = findViewById(R.id.send_vercode);
        sendVerCodeTv.setISendVercode(this);

        bindBtn.setOnClickListener(this);

        // getTagLine supplies the avatar URL, and an empty value clears the image instead of
        // loading one.
        String avatarUrl = UserManager.getInstance().getUser().getTagLine();
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Passing the old controller lets Fresco reuse it for the new URI instead of starting
            // from scratch.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(avatarIv.getController())
                            .setAutoPlayAnimations(true)
                            .setUri(avatarUrl)
                            .build();
            avatarIv.setController(controller);
        } else {
            avatarIv.setImageURI((String) null);
        }
        // From here on, keyboard show and hide events reach onKeyboardChanged.
        KeyboardUtils.registerKeyboardListener(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden through scrollView before unbind sets that field to null.
        KeyboardUtils.hideKeyboard(scrollView);
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Cancels a running bind request and closes the dialog, then nulls both fields so nothing
        // later refers to them.
        if (bindTask != null) {
            bindTask.cancel(true);
            bindTask = null;
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    public void onKeyboardChanged(final boolean showKeyboard, int heightDiff) {
        // Posted to the view's message queue so the scroll runs after the work that is in progress
        // now.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (showKeyboard) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                } else {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });
    }

    /**
     * The base activity receives the fixed value 3.
     */
    @Override
    public int getType() {
        return 3;
    }
}
