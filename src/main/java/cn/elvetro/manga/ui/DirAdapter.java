package cn.elvetro.manga.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per directory path. A tap opens the directory, or in edit mode selects it; a long press
 * starts editing.
 */
class DirAdapter extends BaseAdapter {
	final ViewLocalMangaDirList list;
	private List<String> items = new ArrayList<String>();

	DirAdapter(ViewLocalMangaDirList list) {
		this.list = list;
	}

	@Override
	public void notifyDataSetChanged() {
		items = new ArrayList<String>(list.paths);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) convertView;
		if (view == null)
			view = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_multiple_choice, parent, false);
		final String path = items.get(position);
		view.setText(path);
		view.setChecked(list.editable && list.selectedPaths.contains(path));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.listener == null)
					return;
				if (!list.editable) {
					list.listener.onDirClicked(v, path);
				} else {
					if (list.selectedPaths.contains(path))
						list.deselectPath(path);
					else
						list.selectPath(path);
					list.listener.onSelectionChanged();
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (list.listener == null || list.editable)
					return false;
				list.listener.onItemLongClicked();
				return true;
			}
		});
		return view;
	}
}
