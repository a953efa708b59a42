package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The favourites list's listener: a tap reads the manga, a long press offers reading, its
 * bookmarks, its downloads and removing it.
 */
class FavoriteListListener implements FavoriteListener, DialogInterface.OnClickListener {
	final ActivityFavorite activity;

	FavoriteListListener(ActivityFavorite activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClicked(int id) {
		activity.selectedMangaId = id;
		ActivityFavorite.startReading(activity);
	}

	@Override
	public void onItemLongClicked(int id, int mid) {
		activity.selectedMangaId = id;
		String[] items = {
				activity.getString(R.string.detail_read),
				activity.getString(R.string.menuHistoryBookmark),
				activity.getString(R.string.menu_download),
				activity.getString(R.string.menu_cancel_favorite)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
		builder.setTitle(activity.favoriteList.getItemTitle(id));
		builder.setItems(items, this);
		builder.setNegativeButton(activity.getString(R.string.txtCancel), null);
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			ActivityFavorite.startReading(activity);
			break;
		case 1:
			ActivityFavorite.openBookmarks(activity);
			break;
		case 2:
			ActivityFavorite.openDownloadManager(activity);
			break;
		case 3:
			ActivityFavorite.confirmDelete(activity);
			break;
		}
	}
}
