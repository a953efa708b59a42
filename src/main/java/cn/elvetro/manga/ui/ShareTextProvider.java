package cn.elvetro.manga.ui;

import android.content.Context;

/**
 * How much text a share channel takes, and what goes before the user's text.
 */
class ShareTextProvider {
	private final int maxLength;
	private final int prefixId;

	ShareTextProvider(int maxLength, int prefixId) {
		this.maxLength = maxLength;
		this.prefixId = prefixId;
	}

	final int getMaxLength() {
		return maxLength;
	}

	final String getPrefix(Context context) {
		return prefixId == 0 ? "" : context.getString(prefixId);
	}
}
