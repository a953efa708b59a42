package cn.elvetro.manga.ui;

/**
 * Login type 5, Facebook.
 */
class LoginProviderType5 extends LoginProviderType2 {

	LoginProviderType5() {
		super(new FacebookLogin());
	}
}
