package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.LoginListener;
import cn.elvetro.manga.logic.LoginProvider;
import cn.elvetro.manga.logic.ThirdPartyLogin;

/**
 * Login type 2, Weibo: hands the login screen's calls to the Weibo sign-in and its results back
 * to the screen. The other numbered types run through another sign-in the same way.
 */
class LoginProviderType2 implements LoginProvider, ThirdPartyLogin.LoginCallback {
	final ThirdPartyLogin login;
	private Activity activity;
	private LoginListener listener;

	LoginProviderType2() {
		this(new WeiboLoginHelper());
	}

	LoginProviderType2(ThirdPartyLogin login) {
		this.login = login;
	}

	@Override
	public void init() {
	}

	@Override
	public void login(Activity activity, LoginListener listener) {
		this.activity = activity;
		this.listener = listener;
		login.login(activity, this);
	}

	@Override
	public void release() {
		login.reset();
		listener = null;
	}

	@Override
	public boolean hasOtherAccount() {
		return login.getUserName(activity) != null;
	}

	@Override
	public String getOtherAccountName(Context context) {
		return login.getUserName(context);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		login.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoginResult(int resultCode, LoginInfo info) {
		if (listener != null) {
			listener.onResult(resultCode, info);
		}
	}

	@Override
	public boolean shouldInterceptUrl(String token) {
		return listener != null && listener.onAccessToken(token);
	}
}
