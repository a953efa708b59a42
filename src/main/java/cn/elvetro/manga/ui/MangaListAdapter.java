package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a ViewMangaList: the cover (the placeholder until it is loaded), the two lines of text
 * and the rating.
 */
class MangaListAdapter extends BaseAdapter {
	final ViewMangaList list;

	MangaListAdapter(ViewMangaList list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.items.size();
	}

	@Override
	public Object getItem(int position) {
		return list.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((MangaListItem) list.items.get(position)).mid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manga_list_item, parent, false);
		MangaListItem item = (MangaListItem) list.items.get(position);
		Bitmap bitmap = (Bitmap) list.bitmapCache.get(item.mid);
		((ImageView) view.findViewById(R.id.cover)).setImageBitmap(bitmap != null ? bitmap : list.placeholderBitmap);
		((TextView) view.findViewById(R.id.title)).setText(item.first);
		((TextView) view.findViewById(R.id.subtitle)).setText(item.second);
		((TextView) view.findViewById(R.id.rate)).setText(String.valueOf(item.value));
		return view;
	}
}
