package cn.elvetro.manga.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserInfo;
import cn.elvetro.manga.logic.UserInfoData;
import cn.elvetro.manga.logic.UserManager;

/**
 * Signs the login screen's account in on the server (type 1 is the own account, other types
 * the third-party providers). action, authType and token bind an existing account after the
 * attach screen (request 100003); a plain login passes 0, 0 and "". Code 121 means the
 * third-party account has no account bound yet and opens the attach screen.
 */
class LoginTask extends ThreadPoolTask<Object, Void, UserInfoData> {
	final ActivityLogin activity;
	final int loginType;
	final LoginInfo loginInfo;
	final int action;
	final int authType;
	final String token;

	LoginTask(ActivityLogin activity, int loginType, LoginInfo loginInfo) {
		this(activity, loginType, loginInfo, 0, 0, "");
	}

	LoginTask(ActivityLogin activity, int loginType, LoginInfo loginInfo, int action, int authType, String token) {
		this.activity = activity;
		this.loginType = loginType;
		this.loginInfo = loginInfo;
		this.action = action;
		this.authType = authType;
		this.token = token;
	}

	void executeTask(Object... params) {
		executeOnThreadPool(params);
	}

	@Override
	protected UserInfoData doInBackground(Object... params) {
		return new MangaApi().userLogin(loginType, loginInfo.token, loginInfo.nickName, loginInfo.logoUrl,
				loginInfo.gender, loginInfo.location, "", action, authType, token, loginInfo.openId);
	}

	@Override
	protected void onPostExecute(UserInfoData result) {
		if (isCancelled()) {
			return;
		}
		if (result != null && result.retCode == 121) {
			Intent intent = new Intent(activity, ActivityAttachBukaAccount.class);
			intent.putExtra("key_account_type", loginType);
			intent.putExtra("key_user_logo", loginInfo.logoUrl);
			intent.putExtra("key_nickname", loginInfo.nickName);
			activity.startActivityForResult(intent, 100003);
			return;
		}
		if (result == null || result.retCode != 0) {
			activity.hideLoading();
			String msg = result == null ? null : result.msg;
			if (TextUtils.isEmpty(msg)) {
				msg = activity.getString(R.string.error_connect_server, result == null ? -1 : result.retCode);
			}
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			return;
		}

		UserManager um = UserManager.getInstance();
		ComicInfo user = um.getUser();
		user.setToken(loginInfo.token);
		user.setLoginName(TextUtils.isEmpty(loginInfo.account) ? loginInfo.userName : loginInfo.account);
		user.setUserId(result.userId);
		user.setUserKey(result.userKey);
		user.setUserName(result.userName);
		user.setProImageUrl(result.proImageUrl);
		user.setGender(result.gender);
		user.setFrom(result.from);
		user.setBirthday(result.birthday);
		user.setSignature(result.signature);
		user.setMask(result.mask);

		// A new user whose name is taken, or an account without a name, first picks a name in
		// the name view; its confirmation finishes the login.
		if ((result.isNewUser && result.isUserNameConflict) || TextUtils.isEmpty(result.userName)) {
			user.setUserName("");
			UserInfo userInfo = new UserInfo();
			userInfo.userKey = result.userKey;
			userInfo.userName = "";
			activity.fillUserInfo(loginType, loginInfo, userInfo);
			return;
		}
		um.saveUserInfo(activity);
		activity.onConfirmLogin();
	}
}
