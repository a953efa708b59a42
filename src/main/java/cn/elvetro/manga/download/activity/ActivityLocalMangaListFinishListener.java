/*
 * Click listener that finishes its ActivityLocalMangaList when clicked, ignoring which view fired.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

class ActivityLocalMangaListFinishListener implements View.OnClickListener {

	final ActivityLocalMangaList activity;
	
	ActivityLocalMangaListFinishListener(ActivityLocalMangaList activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
