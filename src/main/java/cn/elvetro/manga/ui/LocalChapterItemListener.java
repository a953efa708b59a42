package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Opens the tapped chapter in the local reader; the header row sits above the chapters.
 */
class LocalChapterItemListener implements AdapterView.OnItemClickListener {
	final ActivityLocalChapter activity;

	LocalChapterItemListener(ActivityLocalChapter activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - 1;
		if (index < 0 || index >= activity.chapters.size()) {
			return;
		}
		String path = ((File) activity.chapters.get(index)).getPath();
		ActivityLocalChapter.openReader(activity, path, path, false);
	}
}
