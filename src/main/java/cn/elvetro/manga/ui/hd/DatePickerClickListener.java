/*
 * Forwards a button click on a DatePickerDialog to that dialog's own onClick handler, so the
 * dialog handles the button itself.
 */
package cn.elvetro.manga.ui.hd;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

class DatePickerClickListener implements DialogInterface.OnClickListener {

	DatePickerClickListener(FragmentEditUserInfo owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((DatePickerDialog)dialog).onClick(dialog, which);
	}

}
