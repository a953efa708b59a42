package cn.elvetro.manga.ui;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.MangaLocalList;

/**
 * Removes the selected manga from the favourites and shows the list again.
 */
class FavoriteDeleteListener implements DialogInterface.OnClickListener {
	final ActivityFavorite activity;

	FavoriteDeleteListener(ActivityFavorite activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MangaLocalList list = new MangaLocalList();
		if (list.open(activity)) {
			list.unsubscribe(activity.selectedMangaId);
		}
		activity.refreshList();
	}
}
