package cn.elvetro.manga.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches one login field: editing the field an error belongs to clears the error (116 and 105
 * for the user name, 2 for the password, 120 for either), then the input is checked again.
 */
class FieldTextWatcher implements TextWatcher {
	final ActivityLogin activity;
	final int viewId;

	FieldTextWatcher(ActivityLogin activity, int viewId) {
		this.activity = activity;
		this.viewId = viewId;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int errorCode = activity.errorCode;
		if (viewId == R.id.edit_username && (errorCode == 116 || errorCode == 105)) {
			activity.errorCode = 0;
		} else if ((viewId == R.id.edit_password && errorCode == 2) || errorCode == 120) {
			activity.errorCode = 0;
		}
		activity.validateInput();
	}
}
