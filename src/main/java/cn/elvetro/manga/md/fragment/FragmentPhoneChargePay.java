/*
 * Runs a phone-bill payment in two server steps and reports the outcome to the host activity. A
 * tap on the get-code button sends an order with the phone number and the intent arguments. A
 * successful reply stores payId and starts a 60-second countdown on the button.
 * submitVerificationCode then sends payId with the entered code; if that confirm succeeds, it
 * waits one second and asks for the recharge result. Both tasks run through the shared progress
 * dialog and skip UI work once the fragment has no activity. payId is kept in the saved instance
 * state, so a confirm only has an order to refer to after a get-code call has succeeded.
 */
package cn.elvetro.manga.md.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PackageNameHolder;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.TextResult;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import ui.ActivityLauncher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机账单支付
 */
public class FragmentPhoneChargePay extends BukaBaseSupportFragment {
    public static final String TAG = FragmentPhoneChargePay.class.getSimpleName();

    @BindView(R.id.phone_number)
    EditText phoneNumberEt;

    @BindView(R.id.verification_code)
    EditText verificationCodeEt;

    @BindView(R.id.get_verification_code)
    Button getVerCodeBt;

    /**
     * Created on the first showProgress call and reused by both tasks after that; dismissProgress
     * closes it but keeps the instance.
     */
    private ProgressDialog progressDialog;

    // ============ intent args ==============
    private int price;
    /**
     * Together with price, these are read from the fragment arguments in onCreate and copied
     * unchanged into the order request by SendCodeTask.
     */
    private String act;
    private String args;
    private String body;

    /**
     * Set from the "payid" of a successful order reply and sent by both requests of
     * ChargeConfirmTask; null until an order succeeds or a saved value is restored.
     */
    private String payId;

    /**
     * Replaced on each successful order and cancelled in onDestroy, so its ticks stop touching the
     * button once the fragment is gone.
     */
    private VerifyCodeCountDown countDownTimer;
    /**
     * Only set when the host context implements PayResultListener; otherwise pay results are not
     * delivered anywhere.
     */
    private PayResultListener payResultListener;

    /**
     * Returns false and shows a toast when the code field is empty. Otherwise it starts
     * ChargeConfirmTask and returns true at once, so true only means the request was started, not
     * that payment succeeded.
     */
    public boolean submitVerificationCode() {
        String verCode = ActivityLauncher.getText(verificationCodeEt);
        if (TextUtils.isEmpty(verCode)) {
            String error = getString(2131690691);
            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            return false;
        }
        new ChargeConfirmTask().executeOnThreadPool(new String[]{verCode});
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context != null && context instanceof PayResultListener) {
            payResultListener = (PayResultListener) context;
        }
    }

    @OnClick(R.id.get_verification_code)
    void onClickGetVerificationCode() {
        String phoneNumber = ActivityLauncher.getText(phoneNumberEt);
        if (TextUtils.isEmpty(phoneNumber)) {
            String error = getString(2131690690);
            Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            return;
        }

        // Stores the number before the request starts, so it is kept even when the order later
        // fails.
        AppPrefs.getInstance().getPrefsEditor(getContext()).putString("phone_number", phoneNumber).apply();

        // Disabled at once so repeat taps cannot start a second order while one is running; a
        // failed reply re-enables it, and a successful one leaves that to the countdown's
        // onFinish.
        getVerCodeBt.setEnabled(false);
        getVerCodeBt.setText(2131690862);
        new SendCodeTask().executeOnThreadPool(new String[]{phoneNumber});
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty saved value is ignored, so a payId already held is not overwritten with
        // nothing.
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString("pay_id");
            if (!TextUtils.isEmpty(saved)) {
                payId = saved;
            }
        }

        Bundle args = getArguments();
        if (args != null) {
            price = args.getInt("price");
            act = args.getString("act");
            this.args = args.getString("args");
            body = args.getString("body");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131493058, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("pay_id", payId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Prefills the last stored number and moves the cursor to its end, e.g. "13800000000"
        // leaves the caret after the eleventh digit.
        String phoneNumber = AppPrefs.getInstance().getPhoneNumber(getContext());
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberEt.setText(phoneNumber);
            phoneNumberEt.setSelection(phoneNumber.length());
        }
    }

    /**
     * result is the server's ret code, 0 on success, or -1 when no response could be parsed; msg
     * is the text to show for that outcome.
     */
    public interface PayResultListener {
        void onPayResult(int result, String msg);
    }

    /**
     * Builds the "func_phone_charge_order" request from the intent arguments and the typed number.
     * It returns a TextResult whose text holds the pay id, or null when the JSON could not be
     * built or the reply was empty or unparseable.
     */
    private class SendCodeTask extends ThreadPoolTask {

        @Override
        protected Object doInBackground(Object... params) {
            String phoneNumber = (String) params[0];
            int price = FragmentPhoneChargePay.this.price;
            String name = FragmentPhoneChargePay.this.act;
            String args = FragmentPhoneChargePay.this.args;
            String body = FragmentPhoneChargePay.this.body;

            // Dereferences the current user directly, so a logged-in user is required before this
            // task runs.
            String userKey = UserManager.getInstance().getUser().getUserKey();
            MangaApi api = new MangaApi();

            String data;
            try {
                JSONObject json = new JSONObject();
                json.put("f", "func_phone_charge_order");
                json.put("userkey", userKey);
                json.put("sum", String.valueOf(price));
                json.put("plt", String.valueOf(6));
                json.put("act", name);
                json.put("args", args);
                json.put("body", body);
                json.put("package", PackageNameHolder.getPackageName());
                json.put("phonenumber", phoneNumber);
                data = json.toString();
            } catch (JSONException e) {
                return null;
            }

            // Stays null for an empty or non-JSON reply. A parsed reply with no "ret" gets code -1
            // and so counts as a failure, and a missing "payid" becomes "".
            TextResult result = null;
            String json = api.postToServer(data);
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json)) {
                TextResult parsed = new TextResult();
                JSONObject ret = BukaUtils.parseJsonObject(json);
                if (ret != null) {
                    int code = BukaUtils.optInt(ret, "ret", -1);
                    String msg = BukaUtils.optString(ret, "msg", "");
                    String payid = BukaUtils.optString(ret, "payid", "");
                    parsed.retCode = code;
                    parsed.msg = msg;
                    parsed.text = payid;
                    result = parsed;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            TextResult result = (TextResult) o;
            super.onPostExecute(result);

            dismissProgress(FragmentPhoneChargePay.this);
            // Past this point the code touches views and string resources, so it stops once the
            // fragment is detached.
            if (getActivity() == null)
                return;

            // Only ret 0 counts as success. It then keeps the pay id and starts a 60,000 ms timer;
            // every other case restores the button for a retry.
            if (result != null && result.retCode == 0) {
                payId = result.text;
                countDownTimer = new VerifyCodeCountDown(60 * 1000);
                countDownTimer.start();
            } else {
                // Prefers the server's msg and falls back to a string resource when there is no
                // result or its msg is empty.
                String error = (result == null || TextUtils.isEmpty(result.msg)) ? getString(2131690865) : result.msg;
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                getVerCodeBt.setText(2131690104);
                getVerCodeBt.setEnabled(true);
            }
            FileUtil.showDialogFor(getContext(), result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(FragmentPhoneChargePay.this, 2131690864);
        }
    }

    /**
     * Sends "func_phone_charge_confirm" with payId and the code. Only when that returns ret 0 does
     * it send "func_pay_recharge_result" for the same payId, and it returns that second response.
     * So the listener hears the recharge result on success and the confirm's own error on failure.
     */
    public class ChargeConfirmTask extends ThreadPoolTask {

        @Override
        protected Object doInBackground(Object... params) {
            String verificationCode = (String) params[0];

            String userKey = UserManager.getInstance().getUser().getUserKey();

            MangaApi api = new MangaApi();
            String data;
            try {
                JSONObject json = new JSONObject();
                json.put("f", "func_phone_charge_confirm");
                json.put("userkey", userKey);
                json.put("payid", payId);
                json.put("verifycode", verificationCode);
                data = json.toString();
            } catch (JSONException e) {
                return null;
            }

            BaseResponse response = null;
            String temp = api.postToServer(data);
            if (!TextUtils.isEmpty(temp)) {
                response = BaseResponse.parse(temp);
            }

            // after a successful confirm, query the recharge result instead
            if (response != null && response.retCode == 0) {
                try {
                    // Pause between a successful confirm and the result query; an interrupt is
                    // only logged, and the query still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                api = new MangaApi();
                try {
                    JSONObject json = new JSONObject();
                    json.put("f", "func_pay_recharge_result");
                    json.put("userkey", userKey);
                    json.put("payid", payId);
                    data = json.toString();
                } catch (JSONException e) {
                    return null;
                }

                // Cleared so that an empty reply to the result query yields null, not the earlier
                // confirm success.
                response = null;
                temp = api.postToServer(data);
                if (!TextUtils.isEmpty(temp)) {
                    response = BaseResponse.parse(temp);
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            BaseResponse result = (BaseResponse) o;
            super.onPostExecute(result);

            dismissProgress(FragmentPhoneChargePay.this);
            if (getActivity() == null)
                return;

            // A null result maps to -1, so the listener always gets a number; e.g. no reply gives
            // code -1 and the formatted fallback message with -1.
            int code = (result == null ? -1 : result.retCode);
            String msg;
            if (result != null && result.retCode == 0) {
                msg = getString(2131690622);
            } else if (result != null && !TextUtils.isEmpty(result.msg)) {
                msg = result.msg;
            } else {
                msg = getString(2131690620, code);
            }

            // Called for every outcome, success or failure, as long as a host listener was
            // attached.
            if (payResultListener != null) {
                payResultListener.onPayResult(code, msg);
            }

            FileUtil.showDialogFor(getContext(), result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(FragmentPhoneChargePay.this, 2131690658);
        }
    }

    static void dismissProgress(FragmentPhoneChargePay pay) {
        if (pay.progressDialog != null) {
            pay.progressDialog.dismiss();
        }
    }

    /**
     * The first call creates an indeterminate dialog with no title. Later calls reuse it, only
     * swapping the message, and show it again after an earlier dismiss.
     */
    static void showProgress(FragmentPhoneChargePay pay, int message) {
        if (pay.progressDialog == null) {
            pay.progressDialog = ProgressDialog.show(pay.getContext(), null, pay.getString(message), true);
        } else {
            pay.progressDialog.setMessage(pay.getString(message));
            pay.progressDialog.show();
        }
    }

    /**
     * Ticks once per second and shows the whole seconds left on the button while keeping it
     * disabled. onFinish restores the label and enables the button for another request.
     */
    private class VerifyCodeCountDown extends CountDownTimer {

        public VerifyCodeCountDown(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onFinish() {
            getVerCodeBt.setText(2131690104);
            getVerCodeBt.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59,800 ms left shows "59" and 999 ms shows "0".
            getVerCodeBt.setText(String.valueOf(millisUntilFinished / 1000));
            getVerCodeBt.setEnabled(false);
        }
    }
}
