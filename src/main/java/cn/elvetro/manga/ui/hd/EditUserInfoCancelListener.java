/*
 * Closes the edit-user-info page when the dialog button carrying this listener is clicked, through
 * the owning fragment's closePage.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class EditUserInfoCancelListener implements DialogInterface.OnClickListener {

	final FragmentEditUserInfo editUserInfo;
	
	EditUserInfoCancelListener(FragmentEditUserInfo editUserInfo) {
		this.editUserInfo = editUserInfo; 
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		editUserInfo.closePage();
	}
}
