/*
 * Drop-down list of search suggestions that filters a local cache of tags and tops it up from a
 * remote search. setString records the lower-cased query and starts a FilterTask, which picks up
 * to five cached tags whose name or any value starts with the query and decides whether to start a
 * SearchTask. The SearchTask merges new tags into allSuggestions and, if anything was added,
 * starts another filter. A new filter cancels the previous one, while a new search starts only
 * when none is in flight.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.support2.ThreadPoolTask;
import cn.elvetro.common.widget.ViewSearchBox;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.TagListResult;
import cn.elvetro.manga.logic.TagListResult.TagInfo;

import com.facebook.login.R;

import java.util.ArrayList;
import java.util.List;

public class ViewSearchAutoComplete extends ListView {
	
	private String query = "";
	private SearchTask searchTask = null;
	private FilterTask filterTask = null;
	/**
	 * Every tag fetched so far, with no two sharing a name; guarded by its own lock because
	 * FilterTask reads it from doInBackground.
	 */
	private List<TagInfo> allSuggestions = new ArrayList<TagInfo>(); 
	/**
	 * Tags the adapter shows, at most five, replaced whole by each finished FilterTask.
	 */
	private List<TagInfo> suggestions = new ArrayList<TagInfo>();
	/**
	 * Whether the server may have more tags; cleared when a search returns no tags with retCode 0,
	 * and otherwise taken from the result's hasNext.
	 */
	private boolean canSearchRemote = true;
	/**
	 * True from SearchTask construction until its onPostExecute; startSearch refuses to start
	 * another in that time.
	 */
	private boolean searching = false;
	/**
	 * Query of the most recent SearchTask, compared with the current query to judge whether a new
	 * search could find more.
	 */
	private String lastSearchText = "";	
	private SuggestionAdapter adapter = new SuggestionAdapter();
	private SearchCallback callback = null;
	/**
	 * Set by setString and cleared by hide; a finished filter shows the list only while it is
	 * true.
	 */
	private boolean active = false;
	
	public ViewSearchAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void attachAdapter() {
		hide();
		setAdapter(adapter);
	}
	
	public void release() {
		// Nulling the adapter makes any later filter result return early instead of touching the
		// list.
		setAdapter((BaseAdapter) null);
		
		adapter = null;
		
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		
		if (filterTask != null) {
			filterTask.cancel(true);
		}
		
		suggestions.clear();
		synchronized(allSuggestions) {
			allSuggestions.clear();
		}
		
		callback = null;
	}
	
	private void startFilter(String preText, String curText) {
		if (filterTask != null) {
			filterTask.cancel(true);
		}
		filterTask = new FilterTask(preText, curText);
		filterTask.executeOnThreadPool();
	}
	
	public void setIViewSearchAutoComplete(SearchCallback l) {
		callback = l;
	}
	
	public void setString(String text) {
		if (text == null) {
			return;
		}
		
		if (text.equals("")) {
			active = false;
		} else {
			active = true;
		}
		
		// The previous query is kept so FilterTask can tell whether characters were added or
		// deleted.
		String preStr = query;
		text = text.toLowerCase();
		
		query = text;
		active = true;
		
		startFilter(preStr, query);			
	}
	
	static void notifyAdapter(ViewSearchAutoComplete view) {
		if (view.adapter != null) {
			view.adapter.notifyDataSetChanged();
		}
	}
	
	static void startSearch(ViewSearchAutoComplete view, String query) {
		if (!view.searching) {
			if (view.searchTask != null) {
				view.searchTask.cancel(true);
			}
			
			view.searchTask = view.new SearchTask(query);
			view.searchTask.executeOnThreadPool();				
		}
	}
	
	static void hideList(ViewSearchAutoComplete view) {
		view.setVisibility(View.GONE);
	}
	
	static void showList(ViewSearchAutoComplete view) {
		view.setVisibility(View.VISIBLE);
		if (view.adapter != null) {
			view.adapter.notifyDataSetChanged();
		}
	}
	
	static void clearSuggestions(ViewSearchAutoComplete view) {
		synchronized (view.allSuggestions) {
			view.allSuggestions.clear();
		}	
	}
	
	public void hide() {
		active = false;
		setVisibility(View.GONE);
	}

	private class SearchTask extends ThreadPoolTask<Void, Void, Object>
	{
		private String query = "";
		TagListResult result = null;
		
		public SearchTask(String query) {
			this.query = query;
			searching = true;
			lastSearchText = query;
		}
		
		@Override
		protected Object doInBackground(Void... params)
		{
			if (query != null) {
				MangaApi api = new MangaApi();
				result = api.getSearchTips(query);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			searching = false;
			
			// A clean empty answer (retCode 0) disables remote search until a later result sets it
			// again; a null or failed result keeps it allowed.
			if (this.result == null || this.result.retCode != 0|| 
					this.result.tags == null || this.result.tags.length == 0) {
			
				if (this.result != null && this.result.retCode == 0) {
					canSearchRemote = false;
				} else {
					canSearchRemote = true;
				}
				
				return;
			}
			
			boolean canContinue = false;
			// Drops results whose first letter differs from the current query: results for "ab"
			// are kept while the query is "ac" but dropped for "b". An empty current query accepts
			// anything.
			if (!ViewSearchAutoComplete.this.query.equals("")) {
				String queryFirstStr = ViewSearchAutoComplete.this.query.substring(0, 1);
				String searchFirstStr = query.substring(0, 1);
				if (queryFirstStr.equals(searchFirstStr)) {
					canContinue = true;
				}
			} else {
				canContinue = true;
			}
			
			if (!canContinue) {
				return;
			}
			
			canSearchRemote = this.result.hasNext;
			
			synchronized (allSuggestions) {
				
				boolean updated = false;
				// Merges by name, so a tag already cached is not added twice.
				for (TagInfo info : this.result.tags) {
					boolean exists = false;
					for (TagInfo suggestion : allSuggestions) {
						if (suggestion.name.equals(info.name)) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						allSuggestions.add(info);
						updated = true;
					}
				}

				//有更新才刷新
				if (updated) {
					startFilter(query, ViewSearchAutoComplete.this.query);
				}		
			}
		}
		
	}
	
	private class SuggestionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return suggestions.size();
		}

		@Override
		public Object getItem(int pos) {
			return suggestions.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			
			View v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_autocomplete, null);
			TextView textView = (TextView) v.findViewById(R.id.btnSearchTip);
			textView.setText(suggestions.get(pos).name);
			
			textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (callback != null) {
						// callback must be a ViewSearchBox, since it is cast to call
						// selectSuggestion.
						String text = suggestions.get(pos).name;
						((ViewSearchBox) callback).selectSuggestion(text);
						hide();
					}
				}
			});
			
			return v;
		}
		
	}
	
	private class FilterTask extends ThreadPoolTask<Void, Void, Object>
	{
		String query = "";
		String preText = "";
		ArrayList<TagInfo> result = new ArrayList<TagInfo>();
		
		public FilterTask(String preText, String curText) {
			this.query = curText;
			this.preText = preText;
		}
		
		@Override
		protected Object doInBackground(Void... params)
		{
			// An empty query leaves an empty result, so onPostExecute hides the list.
			if (query.equals("")) {
				return null;
			}
			
			ArrayList<TagInfo> list = new ArrayList<TagInfo>();
			String qc = query;
			
			if (qc != null && !qc.equals("")) {		
				synchronized (allSuggestions) {

					for (TagInfo info : allSuggestions) {
						// A tag matches when its lower-cased name or any lower-cased value starts
						// with the query, which setString already lower-cased; scanning stops at
						// five matches.
						if (info.name.toLowerCase().startsWith(qc)) {
							list.add(info);
						} else if (info.values != null) {
							boolean ok = false;
							for (String value : info.values) {
								value = value.toLowerCase();
								if (value.startsWith(qc)) {
									ok = true;
									break;
								}
							}
							if (ok) {
								list.add(info);
							}
						}

						if (list.size() >= 5) {							
							break;
						}
					}

				}
			}			

			result = list;			
			
			//当list size小于5条，如果没有未搜索过内容，且之前搜索过的全部内容为当前内容子集，才发指令
			int queryCount = qc.length();
			int preQueryCount = preText.length();
			
			//删除返回
			if (queryCount <= preQueryCount && 
					preText.startsWith(qc) &&
					!preText.equals(qc)) {

				//如果没结果在改字符下搜过，就发索搜，发现返回 或 当前query字符超过lastSearchText
				if (list.size() < 5) {
					if (canSearchRemote || lastSearchText.length() >= qc.length()) {
						ViewSearchAutoComplete.startSearch(ViewSearchAutoComplete.this, qc);
					}
				}
			} else if (qc.length() >= preText.length() &&
					!preText.equals("") &&
					qc.startsWith(preText) &&
					!preText.equals(qc)) {

				if (list.size() < 5) {
					if (canSearchRemote || !qc.startsWith(lastSearchText)) {
						ViewSearchAutoComplete.startSearch(ViewSearchAutoComplete.this, qc);
					}
				}
			} else {
				// Any other change, such as a first keystroke or a replaced prefix: with fewer
				// than five matches a search always runs, and when no cached tag matched at all
				// the cache is emptied first.
				if (list.size() < 5 && !qc.equals(preText)) {
					if (result.size() == 0) {						
						ViewSearchAutoComplete.clearSuggestions(ViewSearchAutoComplete.this);
						
					}
					
					ViewSearchAutoComplete.startSearch(ViewSearchAutoComplete.this, qc);
					return null;
				}
			}
			
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			
			// A cancelled filter or a released view leaves the shown suggestions as they are.
			if (isCancelled() || adapter == null) {
				return;
			}
			
			suggestions = this.result;
			notifyAdapter(ViewSearchAutoComplete.this);
			
			// The list shows only when there is something in it and hide has not been called since
			// the last setString.
			if (suggestions.size() < 1) {
				hideList(ViewSearchAutoComplete.this);
			} else {			
				if (active) {
					showList(ViewSearchAutoComplete.this);
				}
			}
		}
	}
	
	public interface SearchCallback {
	}
}
