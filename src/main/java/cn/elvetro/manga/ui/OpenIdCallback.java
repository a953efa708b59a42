package cn.elvetro.manga.ui;

/**
 * Receives the open id of a QQ access token and goes on with the login.
 */
class OpenIdCallback {
	final Tencent.AuthReceiver receiver;
	final String token;

	OpenIdCallback(Tencent.AuthReceiver receiver, String token) {
		this.receiver = receiver;
		this.token = token;
	}

	public void onOpenId(String openId) {
		Tencent.onOpenIdReceived(receiver.owner, token, openId);
	}
}
