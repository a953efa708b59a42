package cn.elvetro.manga.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Counts the typed text against the channel's limit: past it, the tip shows the count and
 * sending is off.
 */
class ShareContentTextWatcher implements TextWatcher {
	final ActivitySnapshotShare activity;

	ShareContentTextWatcher(ActivitySnapshotShare activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		long count = activity.countChars(s);
		if (count > activity.maxChars) {
			activity.tipText.setText(activity.getString(R.string.tip_comment_charExceedNum, count, activity.maxChars));
			activity.tipText.setVisibility(View.VISIBLE);
			activity.sendButton.setEnabled(false);
		} else {
			activity.tipText.setVisibility(View.GONE);
			activity.sendButton.setEnabled(true);
		}
	}
}
