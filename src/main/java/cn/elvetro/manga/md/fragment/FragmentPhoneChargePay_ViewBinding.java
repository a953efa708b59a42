/*
 * Binds the payment fragment's phone, code and button views by id into its fields and routes
 * button clicks to onClickGetVerificationCode. unbind clears those fields and the click listener
 * again.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * 手机账单支付
 */
public class FragmentPhoneChargePay_ViewBinding implements Unbinder {
    private FragmentPhoneChargePay target;

    private View getVerCodeView;

    @UiThread
    public FragmentPhoneChargePay_ViewBinding(FragmentPhoneChargePay target, View source) {
        this.target = target;

        target.phoneNumberEt = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberEt'", EditText.class);
        target.verificationCodeEt = Utils.findRequiredViewAsType(source, R.id.verification_code, "field 'verificationCodeEt'", EditText.class);

        View view = Utils
                .findRequiredView(source, R.id.get_verification_code, "field 'getVerCodeBt' and method 'onClickGetVerificationCode'");
        target.getVerCodeBt = Utils.castView(view, R.id.get_verification_code, "field 'getVerCodeBt'", Button.class);
        // Kept only so unbind can remove the click listener from this same view.
        getVerCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickGetVerificationCode();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentPhoneChargePay target = this.target;
        // A binding can be cleared once; a second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.phoneNumberEt = null;
        target.verificationCodeEt = null;
        target.getVerCodeBt = null;

        getVerCodeView.setOnClickListener(null);
        getVerCodeView = null;
    }
}
