package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

/**
 * Button handler with an empty click method; the fragment passed to the constructor is not kept.
 */
class EditUserInfoIgnoreListener implements DialogInterface.OnClickListener {

    EditUserInfoIgnoreListener(FragmentEditUserInfo fragmentEditUserInfo) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
