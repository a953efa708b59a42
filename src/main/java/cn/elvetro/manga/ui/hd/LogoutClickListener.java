/*
 * Logs out the current user through UserManager and then finishes the hosting activity.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.UserManager;

class LogoutClickListener implements DialogInterface.OnClickListener {

	final FragmentEditUserInfo editUserInfo;
	
	LogoutClickListener(FragmentEditUserInfo editUserInfo) {
		this.editUserInfo = editUserInfo; 
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Logout runs first, while getActivity still refers to the live activity that is finished
		// next.
		UserManager.getInstance().logout(editUserInfo.getActivity());
		
		editUserInfo.getActivity().finish();
	}
}
