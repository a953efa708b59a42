package cn.elvetro.manga.ui.hd;

import android.view.View;

/**
 * Checks the register form when an input field loses focus.
 */
class FocusHandler implements View.OnFocusChangeListener {
    final HDActivityRegister register;

    FocusHandler(HDActivityRegister register) {
        this.register = register;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            register.checkInput();
        }
    }
}
