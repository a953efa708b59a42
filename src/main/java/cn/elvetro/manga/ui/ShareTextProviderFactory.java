package cn.elvetro.manga.ui;

/**
 * The text rules of each snapshot share channel (3 QQ, 4 Weibo, 5 WeChat); null for a channel
 * that has none.
 */
class ShareTextProviderFactory {

	static ShareTextProvider create(int oauthType) {
		switch (oauthType) {
			case 3:
			case 4:
				return new ShareTextProvider(140, 0);
			case 5:
				return new ShareTextProvider(1000, 0);
			default:
				return null;
		}
	}
}
