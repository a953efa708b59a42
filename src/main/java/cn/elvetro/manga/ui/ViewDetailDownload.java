/*
 * A chapter grid for choosing downloads: items holds ChapterItem entries, downloadInfos maps a
 * chapter id to its ChapterState, and selected maps each chosen chapter id to true. The adapter
 * created with this view reads these fields, and selectAll and deselectAll rebuild the selection
 * and report the count and summed size to the listener. After reset, selected is null, so it has
 * to be reassigned before clearSelection, selectAll or deselectAll run.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.elvetro.manga.logic.ChapterItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewDetailDownload extends GridView {
	private DownloadAdapter adapter = new DownloadAdapter(this);

	public ArrayList items = null;
	public HashMap downloadInfos = null;
	public HashMap selected = new HashMap();
	DownloadSelectionListener listener = null;
	/**
	 * Sum of ChapterItem.size over the selected chapters, rebuilt by selectAll and zeroed by the
	 * clearing methods.
	 */
	int totalSize = 0;

	public ViewDetailDownload(Context context, AttributeSet attriselset) {
		super(context, attriselset);
		init();
	}

	public ViewDetailDownload(Context context, AttributeSet attributeset,
			int defStyle) {
		super(context, attributeset, defStyle);
		init();
	}

	private void init() {
		setSelector(2130837709);
		setAdapter(adapter);
	}

	public final void reset() {
		this.listener = null;
		setAdapter(null);
		items = null;
		downloadInfos = null;
		selected = null;
	}

	public final void setListener(DownloadSelectionListener l) {
		this.listener = l;
	}

	public final void setItems(ArrayList c) {
		items = c;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reports a zero count and size to the listener, then shows the grid and redraws it with the
	 * new states.
	 */
	public final void setDownloadInfos(HashMap infos) {
		downloadInfos = infos;
		if (listener != null)
			listener.onSelectionChanged(0, 0);

		setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hides the grid without telling the listener or redrawing.
	 */
	public final void clearSelection() {
		selected.clear();
		totalSize = 0;
		setVisibility(View.GONE);
	}

	/**
	 * Only chapters that have a download entry whose state is 0 are selected. For example, with
	 * three chapters whose states are 0, 2 and missing, only the first is selected and totalSize
	 * equals its size.
	 */
	public final void selectAll() {
		if (items == null)
			return;
		totalSize = 0;
		for (int i = 0; i < items.size(); ++i) {
			int id = ((ChapterItem) items.get(i)).id;
			if (downloadInfos.get(id) == null)
				continue;
			if (((ChapterState) downloadInfos.get(id)).state != 0)
				continue;
			selected.put(id, new Boolean(true));
			totalSize += ((ChapterItem) items.get(i)).size;
		}

		adapter.notifyDataSetChanged();
		if (listener != null)
			listener.onSelectionChanged(selected.size(), totalSize);
	}

	/**
	 * Empties the selection, redraws and reports (0, 0) to the listener.
	 */
	public final void deselectAll() {
		totalSize = 0;
		selected.clear();
		adapter.notifyDataSetChanged();
		if (listener != null)
			listener.onSelectionChanged(selected.size(), totalSize);
	}

	public final int getTotalSize() {
		return totalSize;
	}
}
