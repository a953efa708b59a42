package cn.elvetro.manga.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the submit button only while the feedback text holds something besides blanks.
 */
class FeedbackTextWatcher implements TextWatcher {
	final ActivityFeedback activity;
	final Button submitButton;

	FeedbackTextWatcher(ActivityFeedback activity, Button submitButton) {
		this.activity = activity;
		this.submitButton = submitButton;
		submitButton.setEnabled(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		submitButton.setEnabled(s.toString().trim().length() > 0);
	}
}
