package cn.elvetro.manga.ui;

/**
 * Taps on the rows of a ViewFavoriteList; a long tap also hands over the manga id.
 */
public interface FavoriteListener {
	void onItemClicked(int id);

	void onItemLongClicked(int id, int mid);
}
