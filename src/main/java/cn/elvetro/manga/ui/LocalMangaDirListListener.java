package cn.elvetro.manga.ui;

import android.view.View;

/**
 * Callbacks of the manga directory list to its screen: a tapped directory, a long press that
 * starts editing, and a changed selection.
 */
interface LocalMangaDirListListener {
	void onDirClicked(View view, String path);

	void onItemLongClicked();

	void onSelectionChanged();
}
