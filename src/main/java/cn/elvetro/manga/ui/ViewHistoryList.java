/*
 * A list of reading history entries stored in items as HistoryItem records and drawn by a
 * HistoryAdapter built with this view. addItem appends without redrawing, so refreshAdapter is
 * called after adding; clearItems redraws by itself. Clicks and long clicks pass the entry id to
 * the HistoryListener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ViewHistoryList extends ListView implements AdapterView.OnItemClickListener,
AdapterView.OnItemLongClickListener {
	List items = new ArrayList();
	private HistoryListener listener = null;
	boolean loading = false;

	public ViewHistoryList(Context context, AttributeSet attriselset) {
		super(context, attriselset);
		
		setAdapter(new HistoryAdapter(this, getContext()));
		
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
	}

	public final String getItemName(int id) {
		// Linear search; the first matching id wins.
		for (int i = 0; i < items.size(); ++i) {
			if (((HistoryItem)items.get(i)).id == id) {
				return ((HistoryItem)items.get(i)).name;
			}
		}
		return "";
	}
	
	/**
	 * The long-click listener stays registered, but with listener null onItemLongClick does
	 * nothing and returns false.
	 */
	public final void release() {
		setAdapter(null);
		setOnItemClickListener(null);
		listener = null;
	}
	
	public final void addItem(int id, String name, String info) {
		items.add(new HistoryItem(this, id, name, info));
	}
	
	public final void setListener(HistoryListener l) {
		this.listener = l;
	}
	
	public final void refreshAdapter() {
		BaseAdapter baseAdapter = (BaseAdapter)getAdapter();
		if (baseAdapter != null)
			baseAdapter.notifyDataSetChanged();
	}

	/**
	 * Skips the redraw when the adapter has been detached by release.
	 */
	public final void clearItems() {
		items.clear();
		
		BaseAdapter baseAdapter = (BaseAdapter)getAdapter();
		if (baseAdapter != null)
			baseAdapter.notifyDataSetChanged();
	}

	public final int getItemCount() {
		return items.size();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (listener != null)
			listener.onMangaClick(((HistoryItem)items.get(position)).id);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Consumes the long press only when a listener exists.
		if (listener != null)
			listener.onMangaLongClick(((HistoryItem)items.get(position)).id);
		return listener != null;
	}
}
