/*
 * Shows a list of path strings, each labelled by its last path segment, with an optional selection
 * mode. Every bound row gets its own click handler. In editable mode a tap toggles the path in
 * selectedPaths and reports the new count and whether everything is selected. Otherwise the tap is
 * passed on as an item click. Changes to the data or the selection call notifyDataSetChanged so
 * that rows rebind.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ViewNewLocalMangaList extends ListView {
	public interface SelectionListener{
		/**
		 * allSelected is computed as selectedPaths.size() == paths.size().
		 */
		void onSelectionChanged(int selCount, boolean allSelected);
		void onItemClicked(View view, String path);
	}
	
	private List<String> paths;
	private MangaListAdapter adapter;
	private boolean editable;
	/**
	 * Insertion-ordered set. getSelectedPaths hands out this same set, while getPaths returns a
	 * new copy.
	 */
	private LinkedHashSet<String> selectedPaths;
	private SelectionListener listener;
	
	public ViewNewLocalMangaList(Context context) {
		super(context);
		
		init();
	}
	
	public ViewNewLocalMangaList(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	
	public ViewNewLocalMangaList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		paths = new ArrayList<String>();
		selectedPaths = new LinkedHashSet<String>();
		adapter = new MangaListAdapter();
		setAdapter(adapter);
	}
	
	/**
	 * Also switches the list into editable mode. Unlike selectPath, deselectPath and
	 * removeSelected, this method reports the change to the listener.
	 */
	public void selectAll() {
		editable = true;
		selectedPaths.addAll(paths);
		adapter.notifyDataSetChanged();
		if(listener != null) {
			listener.onSelectionChanged(selectedPaths.size(), selectedPaths.size() == paths.size());
		}
		
	}
	
	public void addPath(String path) {
		paths.add(path);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Paths are appended in the set's iteration order. A path already in the list is added again.
	 */
	public void addPaths(Set<String> paths) {
		this.paths.addAll(paths);
		adapter.notifyDataSetChanged();
	}
	
	public void clearSelection() {
		editable = true;
		selectedPaths.clear();
		adapter.notifyDataSetChanged();
		if(listener != null) {
			listener.onSelectionChanged(selectedPaths.size(), selectedPaths.size() == paths.size());
		}
	}
	
	public void selectPath(String path) {
		selectedPaths.add(path);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes every occurrence of each selected path and empties the selection. The listener is
	 * not notified.
	 */
	public void removeSelected() {
		paths.removeAll(selectedPaths);
		selectedPaths.clear();
		adapter.notifyDataSetChanged();
	}
	
	public void deselectPath(String path) {
		selectedPaths.remove(path);
		adapter.notifyDataSetChanged();
	}
	
	public LinkedHashSet<String> getPaths() {
		return new LinkedHashSet<String>(paths);
	}
	
	public LinkedHashSet<String> getSelectedPaths() {
		return selectedPaths;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
		adapter.notifyDataSetChanged();
	}
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	private class MangaItemHolder {
		public ImageView icon;  
		public TextView nameView;  
		public TextView pathView;  
	}
	
	/**
	 * The position is captured when the row is bound, so a handler is reattached on every getView.
	 */
	private class ItemClickHandler implements OnClickListener {
		private int position;
		
		public ItemClickHandler(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View view) {
			// Reads by index from an array copy of the list, and so must stay consistent with
			// getView's paths.get(position).
			String path = (String) ViewNewLocalMangaList.this.paths.toArray()[position];
			
			if (editable) {
				if (selectedPaths.contains(path)) {
					deselectPath(path);
					if (listener != null) {
						listener.onSelectionChanged(selectedPaths.size(), selectedPaths.size() == paths.size());
					}					
				}
				else {
					selectPath(path);
					if(listener != null){
						listener.onSelectionChanged(selectedPaths.size(), selectedPaths.size() == paths.size());
					}
				}
			}
			else {
				if (listener != null) {
					listener.onItemClicked(view, path);
				}
			}
		}
	}
	
	private class MangaListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths != null ? paths.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (paths == null || position < 0 || position >= paths.size()) {
				return null;
			}
			
			return paths.toArray()[position];
		}

		@Override
		public long getItemId(int position) {
			if (paths == null || position < 0 || position >= paths.size()) {
				return 0;
			}
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (paths == null || position < 0 || position >= paths.size()) {
				return null;
			}
			
			MangaItemHolder viewHolder;
			
			if (convertView == null) {
				viewHolder = new MangaItemHolder();
				// Inflated with no parent, so layout params on the row's root element are not
				// applied from a parent.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_local_manga_files, null);
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_select);
				viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_manga_name);
				viewHolder.pathView = (TextView)convertView.findViewById(R.id.tv_manga_path);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (MangaItemHolder) convertView.getTag();
			}
			
			convertView.setOnClickListener(new ItemClickHandler(position));
			
			String path = paths.get(position);
			String name;
			
			// A path equal to the separator alone is shown as "<root>".
			if (File.separator.equals(path)) {
				name = "<root>";
			}
			else {
				// One trailing separator is stripped before the last segment is taken. For
				// example, "/a/b/" becomes "/a/b" and is named "b". A path with no separator is
				// used as its own name. The path row also shows the trimmed form.
				if (path.endsWith(File.separator)) {
					path = path.substring(0, path.length() - 1);
				}
				
				int lastSeparatorPos = path.lastIndexOf(File.separator);
				
				if (lastSeparatorPos < 0) {
					name = path;
				}
				else {
					name = path.substring(lastSeparatorPos + 1, path.length());
				}
			}
			
			viewHolder.nameView.setText(name);
			viewHolder.pathView.setText(path);
			
			// In editable mode the icon shows the selection state. Otherwise it is hidden.
			if (editable) {
				viewHolder.icon.setVisibility(View.VISIBLE);
				// The lookup uses the stored path, so a path stored with a trailing separator
				// still matches its selection entry.
				if (selectedPaths.contains(paths.get(position))) {
					viewHolder.icon.setImageResource(R.drawable.ic_item_selected);
				}
				else {
					viewHolder.icon.setImageResource(R.drawable.ic_item_unselected);
				}
			}
			else {
				viewHolder.icon.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
}
