package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Keeps the favourite: closes the remove question.
 */
class FavoriteCancelListener implements DialogInterface.OnClickListener {

	FavoriteCancelListener(ActivityFavorite activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
