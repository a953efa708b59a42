package cn.elvetro.manga.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per history entry, showing its name.
 */
class HistoryAdapter extends BaseAdapter {
	final ViewHistoryList list;
	final LayoutInflater inflater;

	HistoryAdapter(ViewHistoryList list, Context context) {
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
		return ((HistoryItem) list.items.get(position)).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(((HistoryItem) list.items.get(position)).name);
		return view;
	}
}
