package cn.elvetro.manga.ui;

/**
 * Told which entry of the quality menu was picked.
 */
interface ItemListener {
	void onItemClick(int index);
}
