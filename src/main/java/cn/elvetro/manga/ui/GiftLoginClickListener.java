package cn.elvetro.manga.ui;

import android.content.DialogInterface;

import cn.elvetro.manga.download.activity.ActivityUserLogin;

/**
 * Sends the user to the login screen before a gift can be claimed.
 */
class GiftLoginClickListener implements DialogInterface.OnClickListener {
	final ActivityGameGift activity;

	GiftLoginClickListener(ActivityGameGift activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityUserLogin.start(activity);
	}
}
