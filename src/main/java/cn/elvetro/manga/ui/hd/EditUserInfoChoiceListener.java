/*
 * Turns a pick from the gender list into a stored gender code and shows the matching label. Saving
 * is enabled only when the new code differs from the user's current gender.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.UserManager;

class EditUserInfoChoiceListener implements DialogInterface.OnClickListener {
    final FragmentEditUserInfo fragment;

    EditUserInfoChoiceListener(FragmentEditUserInfo fragmentEditUserInfo) {
        this.fragment = fragmentEditUserInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Index 0 becomes 1, index 1 becomes 2 and anything else becomes 0. The code is kept as
        // the input's tag.
        switch (choice) {
            case 0:
                choice = 1;
                break;
            case 1:
                choice = 2;
                break;
            default:
                choice = 0;
                break;
        }
        this.fragment.genderItem.input.setTag(choice);
        this.fragment.genderItem.input.setText(this.fragment.genderLabel(choice));
        dialog.dismiss();
        if (choice != UserManager.getInstance().getUser().getGender())
            FragmentEditUserInfo.enableSaveButton(this.fragment);
    }
}
