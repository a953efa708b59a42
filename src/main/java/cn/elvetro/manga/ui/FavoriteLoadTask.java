package cn.elvetro.manga.ui;

import android.os.AsyncTask;

import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.ItemListResult;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaRecord;

/**
 * Asks the server for the current covers of the listed favourites (func_getsimpleinfo) and shows
 * them.
 */
class FavoriteLoadTask extends AsyncTask<Object, Void, ItemListResult> {
	final ActivityFavorite activity;
	private final int[] ids;

	FavoriteLoadTask(ActivityFavorite activity) {
		this.activity = activity;
		MangaRecord[] mangas = activity.mangas;
		ids = new int[mangas.length];
		for (int i = 0; i < mangas.length; i++) {
			ids[i] = mangas[i].id;
		}
	}

	@Override
	protected ItemListResult doInBackground(Object... params) {
		return new MangaApi().getSimpleInfo(ids);
	}

	@Override
	protected void onPostExecute(ItemListResult result) {
		if (activity.favoriteList == null || result == null || result.retCode != 0 || result.items == null) {
			return;
		}
		for (ChapterInfo2 item : result.items) {
			activity.favoriteList.setItemCover(item.mangaId, item.logoUrl);
		}
		activity.favoriteList.refreshAdapter();
		activity.favoriteList.reloadImages();
	}
}
