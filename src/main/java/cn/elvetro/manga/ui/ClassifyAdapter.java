package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The name of each entry of a ViewGroupClassify; a tap goes to the group's listener.
 */
class ClassifyAdapter extends BaseAdapter {
	final ViewGroupClassify group;

	ClassifyAdapter(ViewGroupClassify group) {
		this.group = group;
	}

	@Override
	public int getCount() {
		return group.items.size();
	}

	@Override
	public Object getItem(int position) {
		return group.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ((ClassifyItem) group.items.get(position)).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null)
			view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, parent, false);
		final ClassifyItem item = (ClassifyItem) group.items.get(position);
		view.setText(item.name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (group.listener != null)
					group.listener.onClassifyClick(item.id, item.name);
			}
		});
		return view;
	}
}
