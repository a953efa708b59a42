package cn.elvetro.manga.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Opens the tapped local manga: an archive or a folder of pages goes to the reader, a folder of
 * chapters to its chapter list.
 */
class LocalMangaItemListener implements AdapterView.OnItemClickListener {
	final ActivityLocalManga activity;

	LocalMangaItemListener(ActivityLocalManga activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = (File) activity.mangas.get(position);
		switch (ActivityLocalManga.getPathType(file.getPath())) {
		case 0:
			Intent i = new Intent(activity, ActivityLocalChapter.class);
			i.putExtra("mangaName", file.getName());
			i.putExtra("mangaPath", file.getPath());
			activity.startActivity(i);
			break;
		case 1:
			ActivityLocalManga.openReader(activity, file.getPath(), file.getName());
			break;
		}
	}
}
