package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Removes the selected directories once the deletion is confirmed.
 */
class ConfirmDeleteDirsListener implements DialogInterface.OnClickListener {
	final ActivityLocalMangaDir activity;

	ConfirmDeleteDirsListener(ActivityLocalMangaDir activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveDirs();
	}
}
