package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * One row per local manga: its folder name over its path.
 */
class LocalMangaAdapter extends BaseAdapter {
	final ActivityLocalManga activity;

	LocalMangaAdapter(ActivityLocalManga activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.mangas == null ? 0 : activity.mangas.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.mangas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		File file = (File) getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(file.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(file.getPath());
		return convertView;
	}
}
