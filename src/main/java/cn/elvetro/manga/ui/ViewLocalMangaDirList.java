/*
 * ListView of folder paths together with the subset that is selected, both kept in insertion order
 * with no duplicates and shown through DirAdapter. Each call that changes the paths, the selection
 * or the editable flag refreshes the adapter. Only commitSelection notifies the listener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.LinkedHashSet;
import java.util.Set;

public class ViewLocalMangaDirList extends ListView {
	private DirAdapter adapter;
	Set<String> paths;
	Set<String> selectedPaths;
	boolean editable;
	LocalMangaDirListListener listener;

	public ViewLocalMangaDirList(Context context) {
		super(context);

		init();
	}

	public ViewLocalMangaDirList(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ViewLocalMangaDirList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		paths = new LinkedHashSet<String>();
		selectedPaths = new LinkedHashSet<String>();

		adapter = new DirAdapter(this);
		setAdapter(adapter);

	}

	/**
	 * Selects every path and turns editing on, and only then notifies the listener.
	 */
	public void commitSelection() {
		editable = true;
		selectedPaths.addAll(paths);
		adapter.notifyDataSetChanged();

		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	public void addPath(String s) {
		paths.add(s);
		adapter.notifyDataSetChanged();
	}

	public void addPaths(Set<String> newPaths) {
		paths.addAll(newPaths);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes the selected paths from paths and then empties the selection, so the selected
	 * entries leave the list.
	 */
	public void clearSelection() {
		paths.removeAll(selectedPaths);
		selectedPaths.clear();
		adapter.notifyDataSetChanged();
	}

	public void selectPath(String s) {
		selectedPaths.add(s);
		adapter.notifyDataSetChanged();
	}

	public void deselectPath(String s) {
		selectedPaths.remove(s);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both getters return the live sets; changing them directly does not refresh the adapter.
	 */
	public Set<String> getPaths() {
		return paths;
	}

	public Set<String> getSelectedPaths() {
		return selectedPaths;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		adapter.notifyDataSetChanged();
	}

	public void setListener(LocalMangaDirListListener listener) {
		this.listener = listener;
	}
}
