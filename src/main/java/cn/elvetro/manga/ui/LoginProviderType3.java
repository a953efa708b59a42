package cn.elvetro.manga.ui;

/**
 * Login type 3, QQ.
 */
class LoginProviderType3 extends LoginProviderType2 {

	LoginProviderType3() {
		super(new QqLoginHelper());
	}
}
