package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a ViewFavoriteList: the cover, tagged "favlisttag" plus the item id so that a loaded
 * cover finds it, shows the placeholder until the cover is in the list's cache.
 */
class FavoriteAdapter extends BaseAdapter {
	final ViewFavoriteList list;
	final LayoutInflater inflater;

	FavoriteAdapter(ViewFavoriteList list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.item_favorite_list, parent, false);
		FavoriteItem item = (FavoriteItem) list.items.get(position);
		ImageView cover = (ImageView) view.findViewById(R.id.cover);
		cover.setTag(String.format("favlisttag%d", item.id));
		Bitmap bitmap = (Bitmap) list.bitmapCache.get(item.id);
		cover.setImageBitmap(bitmap != null ? bitmap : list.placeholder);
		((TextView) view.findViewById(R.id.title)).setText(item.title);
		((TextView) view.findViewById(R.id.state)).setText(item.state);
		((TextView) view.findViewById(R.id.extra)).setText(item.extra);
		return view;
	}
}
