package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elvetro.manga.logic.MangaInfo;

/**
 * Title and cover of each recommended manga; the cover is tagged so that onLogoLoaded finds it.
 */
class RecomAdapter extends BaseAdapter {
	final ViewSearchRecom recomView;

	RecomAdapter(ViewSearchRecom recomView) {
		this.recomView = recomView;
	}

	@Override
	public int getCount() {
		return recomView.recomList.size();
	}

	@Override
	public Object getItem(int position) {
		return recomView.recomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recom_list_item, parent, false);
		MangaInfo info = (MangaInfo) recomView.recomList.get(position);
		((TextView) view.findViewById(R.id.title)).setText(info.name);
		view.findViewById(R.id.cover).setTag(String.format("recomlogo%d", info.mangaId));
		return view;
	}
}
