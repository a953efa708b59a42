package cn.elvetro.manga.ui;

import android.text.TextUtils;
import android.widget.Toast;

import cn.elvetro.manga.logic.ResultCallback2;

/**
 * Gets the answer to the account login: on success the returned token signs in the typed
 * account; otherwise the server's message, or the connection error with its code, is shown.
 */
class LoginCallback implements ResultCallback2 {
	final ActivityLogin activity;

	LoginCallback(ActivityLogin activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int code, String msg, int userId, String userName, String token) {
		if (activity.editUserName == null) {
			return;
		}
		if (code == 0) {
			activity.loginWithAccount(activity.editUserName.getText().toString().trim().toLowerCase(), token);
			return;
		}
		activity.hideLoading();
		if (TextUtils.isEmpty(msg)) {
			msg = activity.getString(R.string.error_connect_server, code);
		}
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}
}
