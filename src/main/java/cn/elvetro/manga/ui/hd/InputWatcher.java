package cn.elvetro.manga.ui.hd;

import android.text.Editable;
import android.text.TextWatcher;

import cn.elvetro.manga.ui.R;

/**
 * Clears the register form's error once the field it belongs to is edited, then checks the form
 * again so the register button follows the input.
 */
class InputWatcher implements TextWatcher {
    final HDActivityRegister register;
    final int viewId;

    InputWatcher(HDActivityRegister register, int viewId) {
        this.register = register;
        this.viewId = viewId;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int state = register.errorState;
        // 116、119属于用户名，2属于密码，3属于密码和重复密码
        if (((state == 116 || state == 119) && viewId == R.id.userName)
                || (state == 2 && viewId == R.id.password)
                || (state == 3 && (viewId == R.id.password || viewId == R.id.repeat))) {
            register.errorState = 0;
            HDActivityRegister.applyErrorState(register, 0);
        }
        register.checkInput();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
