package cn.elvetro.manga.ui;

/**
 * Login type 9, WeChat.
 */
class LoginProviderType9 extends LoginProviderType2 {

	LoginProviderType9() {
		super(new WeixinLogin());
	}
}
