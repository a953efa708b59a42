package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Opens the page of the gift's game, where it can be downloaded, when it is not installed.
 */
class GiftAppOpenListener implements DialogInterface.OnClickListener {
	final ActivityGameGift activity;

	GiftAppOpenListener(ActivityGameGift activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityApp.start(activity, activity.giftInfo.owner.book.appId, false, 0, null);
	}
}
