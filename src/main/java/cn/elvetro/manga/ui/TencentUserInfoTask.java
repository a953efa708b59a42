package cn.elvetro.manga.ui;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.LoginInfo;

/**
 * Last stage of a QQ login: hands the account of the open id and token to the login listener.
 */
class TencentUserInfoTask extends ThreadPoolTask<Void, Void, LoginInfo> {
	final Tencent tencent;
	final String openId;
	final String token;

	TencentUserInfoTask(Tencent tencent, String openId, String token) {
		this.tencent = tencent;
		this.openId = openId;
		this.token = token;
	}

	void start(Void... params) {
		executeOnThreadPool(params);
	}

	@Override
	protected LoginInfo doInBackground(Void... params) {
		LoginInfo info = new LoginInfo();
		info.userId = openId;
		info.openId = openId;
		info.accessToken = token;
		return info;
	}

	@Override
	protected void onPostExecute(LoginInfo info) {
		if (tencent.listener != null)
			tencent.listener.onResult(0, info);
	}
}
