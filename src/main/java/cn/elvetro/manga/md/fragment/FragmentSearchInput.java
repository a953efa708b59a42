/*
 * Runs a search box with a drop-down of at most five suggestion tags, then opens
 * ActivitySearchResult for the chosen keyword. Each edit goes through KeywordWatcher to
 * onQueryChanged and filterResults. filterResults matches cached tags by prefix and decides
 * whether to start a SearchTask. When the task finishes, onPostExecute merges new tags into
 * allResults, deduplicated by name, and calls filterResults again. lastKeyword, pendingKeyword and
 * hasMoreResults are shared between the filter and the task so that requests already covered by
 * cached results can be skipped. Picking a suggestion or pressing the keyboard's search action
 * ends in submitSearch.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.TagListResult;
import cn.elvetro.manga.ui.ActivitySearchResult;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchInput extends BukaBaseSupportFragment {
	
	public static final int NO_ID = 0;
	private InputClickListener clickListener;
	private KeywordWatcher keywordWatcher;
	private EditorActionHandler editorListener;
	private EditText inputEdit;
	private RelativeLayout topBar;
	private ListView resultList;
	private SearchTask searchTask;
	/**
	 * While true, every text edit is forwarded to onQueryChanged. setKeyword clears it around its
	 * own setText so that writing the text in code does not start a query.
	 */
	private boolean ignoreTextChange = true;
	/**
	 * Starts as GONE, is saved under "topbar_visibility" and is reapplied from the saved state.
	 */
	private int topBarVisibility;
	private SearchResultAdapter resultAdapter;
	private SearchInputCallback callback;
	
	/**
	 * The last non-empty, lower-cased query. filterResults compares the new query with it to
	 * decide whether the edit shortened the keyword, extended it or replaced it.
	 */
	private String lastKeyword;
	/**
	 * The keyword of the most recently created SearchTask, set in that task's constructor.
	 */
	private String pendingKeyword;
	/**
	 * Every tag collected from responses, with no two sharing a name; it is read and written under
	 * resultLock.
	 */
	private List<TagListResult.TagInfo> allResults;
	/**
	 * At most five tags from allResults that match the current keyword; this list backs the
	 * adapter.
	 */
	private List<TagListResult.TagInfo> visibleResults;
	private final Object resultLock = new Object();
	/**
	 * Holds hasNext from the last response that had tags, false after an empty tag list, and true
	 * after a failed one.
	 */
	private boolean hasMoreResults;
	private boolean showResults;

	public FragmentSearchInput() {
		super();
		this.topBarVisibility = View.GONE;
		clickListener = new InputClickListener();
		keywordWatcher = new KeywordWatcher();
		editorListener = new EditorActionHandler();
		lastKeyword = "";
		pendingKeyword = "";
		allResults = new ArrayList<TagListResult.TagInfo>();
		visibleResults = new ArrayList<TagListResult.TagInfo>();
		hasMoreResults = true;
		resultAdapter = new SearchResultAdapter();
		showResults = false;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null) {
			topBarVisibility = savedInstanceState.getInt("topbar_visibility");
			// onViewCreated runs before this callback, so topBar already exists and the restored
			// value is applied to it directly.
			if (topBar != null)
				topBar.setVisibility(topBarVisibility);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof SearchInputCallback) {
			// Stays null when the host does not implement the interface, and then onDetach
			// notifies no one.
			callback = (SearchInputCallback) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(2131493066, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 关闭键盘
		hideKeyboard();
		// Cleanup runs only if a view was created: the running task is cancelled and both tag
		// lists are emptied.
		if (resultList != null) {
			resultAdapter = null;
			if (searchTask != null) searchTask.cancel(true);
			visibleResults.clear();
			synchronized (resultLock) { allResults.clear(); }
			resultList = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (callback != null) {
			callback.onDetached();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume gives the input focus and asks for the soft keyboard again.
		inputEdit.requestFocus();
		showKeyboard();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("topbar_visibility", topBar.getVisibility());
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.setOnClickListener(clickListener);
		topBar = (RelativeLayout) view.findViewById(R.id.topbar);
		topBar.setVisibility(topBarVisibility);
		inputEdit = (EditText) view.findViewById(R.id.search_input);
		inputEdit.setOnClickListener(clickListener);
		inputEdit.addTextChangedListener(keywordWatcher);
		inputEdit.setOnEditorActionListener(editorListener);
		view.findViewById(R.id.back_view).setOnClickListener(clickListener);
		view.findViewById(R.id.clear_btn).setOnClickListener(clickListener);
		View bgView = view.findViewById(R.id.bg_view);
		Animation bgAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.search_bg_fade_in);
		bgView.startAnimation(bgAnim);
		resultList = (ListView) view.findViewById(R.id.results);
		resultList.setAdapter(resultAdapter);
	}

	private void hideKeyboard()
	{
		if (inputEdit != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getActivity().getCurrentFocus();
			// When nothing has focus, the input's window token is used instead, so the keyboard
			// can still be hidden.
			if (view == null) view = inputEdit;
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void showKeyboard()
	{
		if (inputEdit != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputEdit, 0);
		}
	}

	private void submitSearch()
	{
		if (inputEdit == null) return;
		// The keyword is lower-cased before it is sent on, and an empty box does nothing.
		String searchKey = inputEdit.getText().toString().toLowerCase();
		if (TextUtils.isEmpty(searchKey)) return;
		
		if (resultList != null) hideResults();
		hideKeyboard();
		Intent intent = new Intent(getActivity(), ActivitySearchResult.class);
		intent.putExtra("searchKeyWord", searchKey);
		startActivity(intent);
	}
	
	static void clearInput(FragmentSearchInput fragment)
	{
		if (fragment.inputEdit != null) {
			fragment.inputEdit.setText("");
		}
		fragment.hideKeyboard();
	}
	
	class InputClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.back_view:
			case R.id.topbar_back: {
				// 返回
				FragmentSearchInput fragment = FragmentSearchInput.this;
				// popBackStackImmediate returns false when there was nothing to pop, and then the
				// fragment removes itself directly.
				if (!fragment.getActivity().getSupportFragmentManager().popBackStackImmediate()) {
					fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				}
				break;
			}
			case R.id.clear_btn: {
				clearInput(FragmentSearchInput.this);
				break;
			}
			case R.id.search_input: {
				// 点击输入框
				inputEdit.requestFocus();
				showKeyboard();
				break;
			}
			case R.id.result_item: {
				// 搜索结果条目
				int position = (Integer) v.getTag();
				// setKeyword also submits the search, so picking a suggestion opens the result
				// screen.
				setKeyword(visibleResults.get(position).name);
				hideResults();
				break;
			}
			default:
				break;
			}
		}
		
	}
	
	public void hideResults()
	{
		showResults = false;
		resultList.setVisibility(View.GONE);
	}
	
	public void setKeyword(String keyword)
	{
		if (inputEdit != null) {
			ignoreTextChange = false;
			inputEdit.setText(keyword);
			inputEdit.setSelection(keyword.length());
			ignoreTextChange = true;
			submitSearch();
		}
	}
	
	public void onQueryChanged(String keyword)
	{
		// Clearing the box is ignored, so lastKeyword and the suggestions keep their old state.
		if (TextUtils.isEmpty(keyword)) return;
		keyword = keyword.toLowerCase();
		String prevKeyword = this.lastKeyword;
		this.lastKeyword = keyword;
		showResults = true;
		filterResults(keyword, prevKeyword);
	}
	
	private void filterResults(String keyword, String prevKeyword)
	{
		if (TextUtils.isEmpty(keyword)) return;
		visibleResults.clear();
		if (!TextUtils.isEmpty(keyword)) {
			synchronized (resultLock)
			{
				for (TagListResult.TagInfo tag : allResults) {
					boolean match = false;
					// A tag matches when its name or any of its values starts with the keyword,
					// ignoring case. For example, "ab" matches a tag named "Abc", or a tag named
					// "x" that has the value "abd".
					String tagName = tag.name.toLowerCase();
					if (tagName.startsWith(keyword)) {
						match = true;
					} else if (tag.values != null) {
						for (String value: tag.values) {
							tagName = value.toLowerCase();
							if (tagName.startsWith(keyword)) {
								match = true;
								break;
							}
						}
					}
					if (match) {
						visibleResults.add(tag);
						// Stops scanning once five matches are found.
						if (visibleResults.size() >= 5) {
							// 只显示前5个
							break;
						}
					}
				}
			}
		}
		resultAdapter.notifyDataSetChanged();
		
		// Shortening, for example "abc" to "ab". No request is made when the last response said
		// there were no more results and the pending keyword is shorter than this one, for example
		// pending "a" and now "ab".
		if (keyword.length() <= prevKeyword.length() && prevKeyword.startsWith(keyword) && !prevKeyword.equals(keyword)) {
			// 缩词: "乌海" -> "乌"
			if (!hasMoreResults && pendingKeyword.length() < keyword.length()) return;
			startSearchTask(keyword);
		} else if (keyword.length() >= prevKeyword.length() && !prevKeyword.equals("") && keyword.startsWith(prevKeyword) && !prevKeyword.equals(keyword)) {
			// 加词: "乌" -> "乌海"
			if (!hasMoreResults && keyword.startsWith(pendingKeyword)) return;
			// Extending, for example "a" to "ab". The guard above skips the request when there are
			// no more results and the keyword still starts with the pending one, because the
			// cached tags already cover it.
			startSearchTask(keyword);
		} else if (!keyword.equals(prevKeyword)) {
			// An unrelated keyword, for example "ab" to "xy". The cache is emptied only when
			// nothing in it matched; otherwise the old tags stay and are merged with the new
			// response.
			if (visibleResults.size() == 0) {
				// 结果是空的，搜新的
				synchronized (resultLock)
				{
					allResults.clear();
				}
			}
			startSearchTask(keyword);
		}
		
		// With no matches the list is hidden. Otherwise it is shown only while showResults is set.
		if (visibleResults.size() < 1) {
			hideResults();
		} else if (showResults) {
			resultList.setVisibility(View.VISIBLE);
			resultAdapter.notifyDataSetChanged();
		}
	}
	
	private void startSearchTask(String keyword)
	{
		// 上一次请求还没结束时先取消，再用最新关键字发起新请求
		if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) searchTask.cancel(true);
		if (searchTask != null) searchTask.cancel(true);
		// Creating the task records its keyword as pendingKeyword.
		searchTask = new SearchTask(keyword);
		searchTask.executeOnThreadPool(new Void[0]);
	}
	
	private class SearchTask extends ThreadPoolTask<Void, Void, Object>
	{
		private String keyword;
		
		public SearchTask(String keyword)
		{
			this.keyword = keyword;
			pendingKeyword = keyword;
		}

		@Override
		protected Object doInBackground(Void... params) {
			MangaApi api = new MangaApi();
			// Runs on a background thread, and the result is cast back to TagListResult in
			// onPostExecute.
			return api.getSearchTips(keyword);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute((TagListResult)result);
			TagListResult tagList = (TagListResult) result;
			
			if (tagList != null && tagList.retCode == 0) {
				if (tagList.tags != null && tagList.tags.length != 0) {
					// 如果出现首字不相同的情况，忽略本次结果
					if (!lastKeyword.equals("") && !lastKeyword.substring(0, 1).equals(keyword.substring(0, 1))) return;
					// Only a response that has tags updates hasMoreResults from its hasNext flag.
					hasMoreResults = tagList.hasNext;
					boolean modified = false;
					synchronized (resultLock)
					{
						// Compares each incoming tag with every cached tag by exact name, so a
						// repeat from an overlapping request is dropped.
						for (TagListResult.TagInfo tag : tagList.tags) {
							boolean exists = false;
							for (TagListResult.TagInfo tagExists: allResults) {
								if (tagExists.name.equals(tag.name)) {
									exists = true;
									break;
								}
							}
							if (!exists) {
								allResults.add(tag);
								showResults = true;
								modified = true;
							}
						}
						if (modified) {
							// The task's own keyword is passed as the previous keyword. If the
							// user typed on, for example the task was for "a" and lastKeyword is
							// now "ab", the extension branch may start another request. If they
							// are equal, the list is only refreshed.
							filterResults(lastKeyword, keyword);
						}
					}
				} else {
					// A successful reply with no tags means nothing more can be found for this
					// prefix.
					hasMoreResults = false;
				}
			} else {
				// A failed or missing reply sets the flag back to true so that later edits request
				// again.
				hasMoreResults = true;
			}
		} 
	}
	
	private class SearchResultAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return visibleResults.size();
		}

		@Override
		public Object getItem(int position) {
			return visibleResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused when possible and inflated without a parent otherwise.
				convertView = LayoutInflater.from(getActivity()).inflate(2131493262, null);
			}
			TextView resultItem = (TextView)convertView;
			resultItem.setText(visibleResults.get(position).name);
			// Stores the position so the shared click listener can find the tag.
			resultItem.setTag(Integer.valueOf(position));
			resultItem.setOnClickListener(clickListener);
			return convertView;
		}
	}
	
	class KeywordWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s) {
			String keyword = inputEdit.getText().toString();
			if (ignoreTextChange) onQueryChanged(keyword);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	
	class EditorActionHandler implements TextView.OnEditorActionListener
	{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action submits, but true is returned for every action, so all of
			// them are consumed.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				submitSearch();
			}
			return true;
		}
		
	}
	
	public interface SearchInputCallback
	{
		/**
		 * Called from onDetach when the host implements this interface.
		 */
		void onDetached();
	}
}
