/*
 * Writes the picked date into the birthday field as a four-digit year, two-digit month and
 * two-digit day joined by dashes, then enables saving when it differs from the stored birthday.
 */
package cn.elvetro.manga.ui.hd;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import cn.elvetro.manga.logic.UserManager;

class EditUserInfoDateListener implements DatePickerDialog.OnDateSetListener{

	final FragmentEditUserInfo editUserInfo;
	
	EditUserInfoDateListener(FragmentEditUserInfo editUserInfo) {
		this.editUserInfo = editUserInfo; 
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// DatePicker months are zero-based, so a month index of 2 is written as 03.
		String dateString = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
		editUserInfo.birthdayItem.input.setText(dateString);
		
		// Re-picking the stored birthday leaves the save button as it was.
		if (!UserManager.getInstance().getUser().getBirthday().equals(dateString)) {
			FragmentEditUserInfo.enableSaveButton(editUserInfo);
		}
	}

}
