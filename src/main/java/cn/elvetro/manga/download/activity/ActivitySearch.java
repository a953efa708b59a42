/*
 * Runs a search screen. Typing in the search field filters cached suggestions by prefix and shows
 * them in a popup under the title bar, while a background task fetches more tips and merges them
 * into the cache. Submitting with the keyboard's search action, picking a suggestion, or receiving
 * a name through SelectionCallback all lead to performSearch. performSearch adds a new result
 * fragment on the back stack, first popping the top entry if a result fragment is already added.
 * Flags shared by the text watcher, the suggestion logic and the task decide whether the popup
 * shows and whether a new tip request is needed.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.R;

import app.support2.ThreadPoolTask;
import app.support.AppConstants;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.TagListResult;
import cn.elvetro.manga.logic.TagListResult.TagInfo;
import cn.elvetro.manga.md.fragment.FragmentSearchHistory;
import cn.elvetro.manga.md.fragment.FragmentSearchResult;
import cn.elvetro.manga.md.fragment.callback.SelectionCallback;
import cn.elvetro.manga.md.model.comic.HomeResponse;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivitySearch extends BukaTranslucentFragmentActivity implements View.OnClickListener,
        FragmentSearchResult.SearchResultCallback, SelectionCallback
{
	public static final int DEFAULT_INT = 0;
	/**
	 * Built on the first non-empty query that reaches updateSuggestions, so it is null until the
	 * user types.
	 */
	ListPopupWindow suggestionPopup;
	private SearchTextWatcher textWatcher = new SearchTextWatcher();
	private EditorActionListener editorActionListener = new EditorActionListener();
	private FocusChangeListener focusListener = new FocusChangeListener();
	private ImageView clearButton;
	/**
	 * Lowercased text of the latest non-empty query from onQueryChanged. It is compared with new
	 * text to decide whether to request tips, and it filters late task results.
	 */
	private String lastQuery = "";
	private SearchAdapter suggestionAdapter;
	private ViewGroup anchorView;
	private SearchTask searchTask;
	/**
	 * Keyword of the most recently constructed SearchTask, set even before its result arrives.
	 */
	private String requestedKeyword = "";
	private EditText searchEditText;
	/**
	 * Every tip collected from the server, without repeated names. filteredSuggestions holds at
	 * most five of them that match the current query, and it is what the popup shows.
	 */
	private List<TagInfo> allSuggestions = new ArrayList<TagInfo>();
    private List<TagInfo> filteredSuggestions = new ArrayList<TagInfo>();
    /**
     * Holds hasNext from the latest accepted tip result. Once it is false, cached tips are treated
     * as complete for requestedKeyword, so narrower queries skip the request. It starts true, so
     * the first query always asks.
     */
    private boolean hasMoreSuggestions = true;
    private boolean suggestionsVisible = false;
    /**
     * performSearch clears this so tips arriving after a search do not reopen the popup;
     * onQueryChanged sets it again when the user types.
     */
    private boolean suggestionsEnabled = true;
    /**
     * Cleared during setQueryText so a programmatic text change skips onQueryChanged.
     */
    private boolean textWatchEnabled = true;
    private FragmentSearchResult searchResultFragment;
    private LinearLayout resultContainer;
    /**
     * Set in onDestroy so tips that arrive after destruction do not try to show the popup.
     */
    private boolean destroyed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492962);
        
        anchorView = (ViewGroup)findViewById(R.id.layout_title);
        resultContainer = (LinearLayout)findViewById(R.id.result_container);

        searchEditText = (EditText)findViewById(R.id.et_search);
        searchEditText.setOnClickListener(this);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.setOnFocusChangeListener(focusListener);
        
        clearButton = (ImageView) findViewById(R.id.button_clear);
        clearButton.setOnClickListener(this);
        
        findViewById(R.id.button_close).setOnClickListener(this);
        findViewById(R.id.button_tag).setOnClickListener(this);
        // After recreation, a result fragment may already exist. Picking it up lets performSearch
        // pop it before adding a new one.
        searchResultFragment = (FragmentSearchResult)getSupportFragmentManager().findFragmentByTag(FragmentSearchResult.FRAGMENT_TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
    
    /**
     * Does nothing before onCreate has set the search field.
     */
    static void showKeyboard(ActivitySearch activity) {

        if (activity.searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.searchEditText, 0);
        }
    }
    private void hideKeyboard() {
        if (searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            // Uses the focused view's window token when one exists, else the search field's, since
            // hideSoftInputFromWindow needs a window token.
            imm.hideSoftInputFromWindow(view == null ? searchEditText.getWindowToken()
                : view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Feeds the popup from filteredSuggestions, using the position as the item id.
     */
    class SearchAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return filteredSuggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredSuggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(convertView == null) {
                view = getLayoutInflater().inflate(2131493263, parent, false);
            }

            // The row is cast to TextView, so the inflated row layout's root must be a TextView.
            TextView textView = (TextView)view;
            textView.setText(filteredSuggestions.get(position).name);
            return textView;
        }
    }
    
    class EditorActionListener implements TextView.OnEditorActionListener
    {

        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                ActivitySearch.this.performSearch();
            }
            
            // Returns true for every editor action, so actions other than search are consumed too.
            return true;
        }
    }
    
    class FocusChangeListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus) {
                showKeyboard(ActivitySearch.this);
            } else {
                    ActivitySearch.this.hideKeyboard();
            }
        }
    }
    
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            String newQueryText = searchEditText.getText().toString();
            if(textWatchEnabled) {
            	ActivitySearch.this.onQueryChanged(newQueryText);
            }
            // Clear-button visibility follows the text even while textWatchEnabled is off, so
            // programmatic text changes update it too.
            if(TextUtils.isEmpty(newQueryText)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
    /**
     * The keyboard and popup are closed before the empty check, so an empty submit still hides
     * them. The query is lowercased before it is passed to the result fragment.
     */
    private void performSearch()
    {
    	suggestionsEnabled = false;
    	hideKeyboard();
    	hideSuggestions();
    	final String query = searchEditText.getText().toString().toLowerCase();
    	if (TextUtils.isEmpty(query)) {
            return;
        }
    	// popBackStackImmediate removes the top back-stack entry synchronously before the new
    	// fragment is added. When the previous result is on top, repeated searches replace it
    	// instead of piling up.
    	if(searchResultFragment != null && searchResultFragment.isAdded()){
    		FragmentManager fm = getSupportFragmentManager();
    		fm.popBackStackImmediate();
    	}
    		searchResultFragment = FragmentSearchResult.newInstance(query,
    				13, true, ReaderConstants.SEARCH_SOURCE, query);
    		// The result fragment goes on the back stack, so Back removes it before leaving the
    		// screen.
    		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    		transaction.add(R.id.content, searchResultFragment, FragmentSearchResult.FRAGMENT_TAG)
    		.addToBackStack(FragmentSearchResult.FRAGMENT_TAG).commit();
    }
    
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
        	// setQueryText also runs the search, so picking a suggestion searches at once.
        	setQueryText(filteredSuggestions.get(position).name);
        	hideSuggestions();
        }
    }
    
    /**
     * Clearing suggestionsVisible as well keeps updateSuggestions from reshowing the popup until
     * typing or new tips set it again.
     */
    public void hideSuggestions() {
    	suggestionsVisible = false;
    	if (suggestionPopup != null) {
    		suggestionPopup.dismiss();
    	}
	}
    
    /**
     * Any typing re-enables suggestions after a search. Empty text only hides the popup and leaves
     * lastQuery alone, so retyping after clearing is compared with the last non-empty query. For
     * example, typing "ab" after "a" stores "ab" and passes "a" as the previous query.
     */
    public void onQueryChanged(String newText) {
    	suggestionsEnabled = true;
    	if(TextUtils.isEmpty(newText)) {
    		hideSuggestions();
    	} else {
	    	String query = newText.toLowerCase();
	    	String previousQuery = this.lastQuery; 
            this.lastQuery = query;
            suggestionsVisible = true;
	        this.updateSuggestions(query, previousQuery);
    	}
    }
    
    /**
     * The watcher is off around setText so this change bypasses onQueryChanged. The cursor is
     * moved to the end of the text, and the search runs.
     */
    public void setQueryText(String text) {
        if (searchEditText != null) {
            textWatchEnabled = false;
            searchEditText.setText(text);
            searchEditText.setSelection(text.length());
            textWatchEnabled = true;
            performSearch();
        }
    }
    
    /**
     * Rebuilds filteredSuggestions from allSuggestions, then decides whether to request more tips.
     * The lastQuery parameter shadows the field and holds the query before this one, or, when
     * called from SearchTask, the task's keyword.
     */
    private void updateSuggestions(String newSearchValue, String lastQuery) {
        if(!TextUtils.isEmpty(newSearchValue)) {
            this.filteredSuggestions.clear();
            if(!TextUtils.isEmpty(newSearchValue)) {
                Iterator<TagInfo> iterator = this.allSuggestions.iterator();

                while(iterator.hasNext()) {
                    TagInfo tag = iterator.next();
                    // A tag matches if its lowercased name, or failing that any of its values,
                    // starts with the query. The inner break adds each tag at most once.
                    if(tag.name.toLowerCase().startsWith(newSearchValue)) {
                        this.filteredSuggestions.add(tag);
                    } else if(tag.values != null) {
                        Iterator<String> valueIterator = tag.values.iterator();

                        while(valueIterator.hasNext()) {
                            if(valueIterator.next().toLowerCase().startsWith(newSearchValue)) {
                                this.filteredSuggestions.add(tag);
                                break;
                            }
                        }
                    }

                    // at most five suggestions are listed
                    if(this.filteredSuggestions.size() >= 5) {
                        break;
                    }
                }
            }

                // The popup is built once, inset 25dp on each side of the anchor's width and
                // raised 9dp. At density 2 the inset is 50px, the width is the anchor's width
                // minus 100px, and the vertical offset is -18px. It is not modal, so the search
                // field keeps getting the user's typing.
                if(this.suggestionPopup == null) {
                    float density = this.getResources().getDisplayMetrics().density;
                    int offset = (int)(density * 25.0F);
                    int width = this.anchorView.getWidth() - offset * 2;
                    this.suggestionAdapter = new ActivitySearch.SearchAdapter();
                    this.suggestionPopup = new ListPopupWindow(this);
                    this.suggestionPopup.setAnchorView(this.anchorView);
                    this.suggestionPopup.setWidth(width);
                    this.suggestionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    this.suggestionPopup.setModal(false);
                    this.suggestionPopup.setHorizontalOffset(offset);
                    this.suggestionPopup.setVerticalOffset((int)(density * -9.0F));
                    this.suggestionPopup.setBackgroundDrawable(this.getResources().getDrawable(2131230925));
                    this.suggestionPopup.setOnItemClickListener(new ActivitySearch.ItemClickListener());
                    this.suggestionPopup.setAdapter(this.suggestionAdapter);
                    this.suggestionPopup.setAnimationStyle(0);
                }

                if(this.suggestionAdapter != null) {
                    this.suggestionAdapter.notifyDataSetChanged();
                }

                // a shortened or extended query needs no new request once the server has reported no more tips
                if (newSearchValue.length() <= lastQuery.length() && lastQuery.startsWith(newSearchValue) && !lastQuery.equals(newSearchValue)) {
                    // Shortened query, such as "abc" to "ab". The request is skipped only when no
                    // more tips exist and the requested keyword is shorter. For example, with "a"
                    // requested and hasNext false, "ab" is served from the cache.
                    if (!hasMoreSuggestions && requestedKeyword.length() < newSearchValue.length()) {
                        return;
                    }
                    startSearchTask(newSearchValue);
                } else if (newSearchValue.length() >= lastQuery.length() && !lastQuery.equals("") && newSearchValue.startsWith(lastQuery) && !lastQuery.equals(newSearchValue)) {
                    // Extended query, such as "ab" to "abc". The request is skipped when no more
                    // tips exist and the new query still starts with the requested keyword.
                    if (!hasMoreSuggestions && newSearchValue.startsWith(requestedKeyword)) {
                        return;
                    }
                    startSearchTask(newSearchValue);
                } else if (!newSearchValue.equals(lastQuery)) {
                    // Unrelated query, such as "ab" to "xy". When nothing cached matches, the
                    // cache is emptied before the new request so old tips do not build up.
                    // Identical queries fall through every branch and request nothing.
                    if (filteredSuggestions.size() == 0) {
                        allSuggestions.clear();
                    }
                    startSearchTask(newSearchValue);
                }
                // The popup is shown only when something matches, and only if no search, hide or
                // destroy has happened since the last typing or tip result.
                if (filteredSuggestions.isEmpty()) {
                    hideSuggestions();
                } else if (suggestionsVisible && suggestionsEnabled && !destroyed) {
                    if (suggestionPopup != null) {
                        AppConstants.runOnUiThread(new SearchDividerRunnable(this));
                    }
                    if (suggestionAdapter != null) {
                        suggestionAdapter.notifyDataSetChanged();
                    }
                }
                return;
        }
    }
    
    /**
     * Only one tip request is in flight at a time. A keyword arriving while a task is pending or
     * running is dropped, not queued. For example, typing "a", "ab", "abc" quickly may request
     * only "a", with later results refiltered locally.
     */
    private void startSearchTask(String keyword) {
        if(this.searchTask == null || this.searchTask.getStatus() == AsyncTask.Status.FINISHED) {
            if(this.searchTask != null) {
                this.searchTask.cancel(true);
            }

            this.searchTask = new ActivitySearch.SearchTask(keyword);
            this.searchTask.executeOnThreadPool(new Void[0]);
        }

    }
    
    /**
     * Fetches tips for one keyword off the UI thread through MangaApi.getSearchTips and merges
     * them into allSuggestions on completion.
     */
    private class SearchTask extends ThreadPoolTask {
        private String keyword;

        public SearchTask(String keyword) {
            this.keyword = keyword;
            ActivitySearch.this.requestedKeyword = keyword;
        }

		@Override
		protected Object doInBackground(Object[] params) {
			return new MangaApi().getSearchTips(this.keyword);
		}

		@Override
		protected void onPostExecute(Object o) {
            TagListResult result = (TagListResult) o;
            super.onPostExecute(result);
            // Only a non-null result with retCode 0 is merged. Any other result sets
            // hasMoreSuggestions back to true so the next query asks again; an empty tag list sets
            // it to false.
            if(result != null && result.retCode == 0) {
                if(result.tags != null && result.tags.length != 0) {
                    // tips for a query that no longer starts with the same letter are dropped
                    if(ActivitySearch.this.lastQuery.equals("") || ActivitySearch.this.lastQuery.substring(0, 1).equals(this.keyword.substring(0, 1))) {
                        // The keyword is never empty, since only non-empty queries start tasks.
                        // The first-letter check above therefore stays in range; for example, tips
                        // for "ab" are dropped once the query is "xy".
                        ActivitySearch.this.hasMoreSuggestions = result.hasNext;
                        boolean added = false;

                        // Names are compared by linear scan over the cache, so merging costs the
                        // number of tags times the cache size.
                        for(TagInfo tag : result.tags) {
                            boolean exists = false;
                            Iterator<TagInfo> iterator = ActivitySearch.this.allSuggestions.iterator();

                            while(iterator.hasNext()) {
                                if(iterator.next().name.equals(tag.name)) {
                                    exists = true;
                                    break;
                                }
                            }

                            if(!exists) {
                                ActivitySearch.this.allSuggestions.add(tag);
                                ActivitySearch.this.suggestionsVisible = true;
                                added = true;
                            }
                        }

                        if(added) {
                            // Refilters the current query, treating the task's keyword as the
                            // previous query. If the current query is "ab" and the keyword is
                            // "ab", no branch requests again; if it is "abc", the extended-query
                            // rule applies.
                            ActivitySearch.this.updateSuggestions(ActivitySearch.this.lastQuery, this.keyword);
                        }
                    }
                } else {
                    ActivitySearch.this.hasMoreSuggestions = false;
                }
            } else {
                ActivitySearch.this.hasMoreSuggestions = true;
            }
		}
	}

    @Override
    public void onBackPressed() {
        // Back first dismisses an open popup, then clears non-empty text, and only then falls
        // through to the default behaviour.
        String searchText = searchEditText.getText().toString();
        if(suggestionPopup != null && suggestionPopup.isShowing()) {
            hideKeyboard();
            suggestionPopup.dismiss();
        } else if(!TextUtils.isEmpty(searchText)) {
            searchEditText.setText("");
        }else {
            super.onBackPressed();

        }
    }
    
    @Override
    public void onClick(View view)
    {
    	switch (view.getId()) {
		case R.id.et_search:
			searchEditText.requestFocus();
			ActivitySearch.showKeyboard(ActivitySearch.this);
			break;
		case R.id.button_clear:
			searchEditText.setText("");
			break;
		case R.id.button_close:
			finish();
			break;
		case R.id.button_tag:
			FragmentManager fm = getSupportFragmentManager();
        	// The history fragment is added at most once and goes on the back stack, so Back
        	// removes it.
        	if(fm.findFragmentByTag(FragmentSearchHistory.TAG)== null){
        		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        		String tag = FragmentSearchHistory.TAG;
        		Fragment fragment = new FragmentSearchHistory();
        		ft.add(R.id.content, fragment, tag)
        		.addToBackStack(tag).commit();
        	}
			break;
		default:
			break;
		}
    	
    }

	@Override
	public void onSearchLoaded(FragmentSearchResult fragmentSearchResult,
			HomeResponse hr) {
		// The result container is shown only when the response reports hasPrev; otherwise its
		// visibility is left as it is.
		if(hr != null && hr.hasPrev) {
			resultContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResultFragmentDetached(
			FragmentSearchResult fragmentSearchResult) {
		resultContainer.setVisibility(View.GONE);
	}

	@Override
	public void onSelected(String name) {
		// Empty names are ignored. Unlike setQueryText, this setText goes through the watcher, so
		// onQueryChanged runs and may start a tip request. performSearch then turns suggestions
		// off and hides the popup.
		if (TextUtils.isEmpty(name)) {
            return;
        }
		searchEditText.setText(name);
		
		searchEditText.setSelection(name.length());
		performSearch();
	}
}
