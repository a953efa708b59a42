package cn.elvetro.manga.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * Rows of the local manga's chapters (ActivityLocalChapter): the name of each folder or archive,
 * the one read last in bold.
 */
class ChapterAdapter extends BaseAdapter {
	final ActivityLocalChapter activity;

	ChapterAdapter(ActivityLocalChapter activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		File file = (File) activity.chapters.get(position);
		TextView text = (TextView) convertView;
		text.setText(file.getName());
		text.setTypeface(null, file.getPath().equals(activity.lastReadPath) ? Typeface.BOLD : Typeface.NORMAL);
		return convertView;
	}
}
