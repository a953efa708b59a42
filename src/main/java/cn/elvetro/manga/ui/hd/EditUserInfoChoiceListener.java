package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.UserManager;

class EditUserInfoChoiceListener implements DialogInterface.OnClickListener {
    final FragmentEditUserInfo fragment;

    EditUserInfoChoiceListener(FragmentEditUserInfo fragmentEditUserInfo) {
        this.fragment = fragmentEditUserInfo;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Converts the list index into the stored gender code: row 0 gives 1, row 1 gives 2, and
        // any other row gives 0.
        switch (paramInt) {
            case 0:
                paramInt = 1;
                break;
            case 1:
                paramInt = 2;
                break;
            default:
                paramInt = 0;
                break;
        }
        // The code is kept in the view's tag so the save path can read it back without parsing the
        // label.
        this.fragment.genderItem.input.setTag(paramInt);
        this.fragment.genderItem.input.setText(this.fragment.genderLabel(paramInt));
        paramDialogInterface.dismiss();
        // Save is enabled only when the picked code differs from the logged-in user's gender.
        // Picking the current value leaves it as it was.
        if (paramInt != UserManager.getInstance().getUser().getGender())
            FragmentEditUserInfo.enableSaveButton(this.fragment);
    }
}
