package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.elvetro.manga.logic.AdCallback;
import cn.elvetro.manga.ui.R;

/**
 * Result of the registration request: success closes the form, a field error is shown on its
 * field, anything else as a message.
 */
class RegisterCallback implements AdCallback {
    final HDActivityRegister register;

    RegisterCallback(HDActivityRegister register) {
        this.register = register;
    }

    @Override
    public void onAdEvent(int retCode, String msg, int userId, int isNewUser, String ticket, String lifeToken) {
        HDActivityRegister.dismissProgress(register);
        switch (retCode) {
            case 0:
                register.setResult(Activity.RESULT_OK);
                register.finish();
                break;
            case 116:
            case 119:
                register.errorState = retCode;
                HDActivityRegister.applyErrorState(register, retCode);
                break;
            default:
                Toast.makeText(register, TextUtils.isEmpty(msg)
                        ? register.getString(R.string.message_account_unknown_error, retCode) : msg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
