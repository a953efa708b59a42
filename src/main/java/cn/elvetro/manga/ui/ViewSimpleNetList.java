/*
 * Paged network list that hands both fetching a page and parsing its response to a
 * RequestCallback, and yields null for either while no callback is set.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import cn.elvetro.manga.logic.StatusResult;

public class ViewSimpleNetList extends ViewNetListBase {
	
	private RequestCallback callback;
	
	public ViewSimpleNetList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setRequestCallback(RequestCallback l) {
		callback = l;
	}
	
	/**
	 * Without a callback nothing can be parsed and null is returned; requestPage below follows the
	 * same rule.
	 */
	@Override
	protected StatusResult parseResponse(Object response) {
		if (callback != null) {
			return callback.parseResponse(response);
		}
		return null;
	}

	@Override
	protected Object requestPage(int page) {
		if (callback != null) {
			return callback.getItem2(page);
		}
		
		return null;
	}
	
	@Override
	protected void onRequestStart(Object request) {
	}
	
	public interface RequestCallback {

		Object getItem2(int page);
		StatusResult parseResponse(Object obj);
	}

	@Override
	public void initListView(BaseAdapter adapter) {
		// The adapter passed in is handed to the base class.
		super.initListView(adapter);		
		// Runs after the base class has set up the list view, then removes its dividers.
		getListView().setDivider(null);
	}

}
