package cn.elvetro.manga.ui.hd;

import android.view.View;

/**
 * Hides the keyboard and submits the register form.
 */
class RegisterClickListener implements View.OnClickListener {
    final HDActivityRegister register;

    RegisterClickListener(HDActivityRegister register) {
        this.register = register;
    }

    @Override
    public void onClick(View v) {
        HDActivityRegister.hideKeyboard(register);
        HDActivityRegister.submitRegister(register);
    }
}
