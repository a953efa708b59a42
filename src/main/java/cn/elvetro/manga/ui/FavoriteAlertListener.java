package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Closes the storage warning shown instead of reading.
 */
class FavoriteAlertListener implements DialogInterface.OnClickListener {

	FavoriteAlertListener(ActivityFavorite activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
