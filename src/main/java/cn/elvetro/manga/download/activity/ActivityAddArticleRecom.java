/*
 * Lets the user pick manga to recommend in an article and hands the picks back to the calling
 * screen. On open it runs an empty-query search, which loads the current user's favourites. Typing
 * fetches search tips in background tasks and filters them locally into a short list. Submitting a
 * query runs a paged search into a grid that ends in a loading or retry footer row. Tasks,
 * adapters and listeners all share the activity's fields: result and selection lists, paging
 * offsets, and the loading, hasNextPage and loadFailed flags. The next button returns the
 * selection under "article_recom".
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.RecomManga;
import cn.elvetro.manga.logic.RequestData_Search;
import cn.elvetro.manga.logic.TagListResult;
import cn.elvetro.manga.logic.TagListResult.TagInfo;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewDownloadStatusBox;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddArticleRecom extends BukaTranslucentActivity implements ViewDownloadStatusBox.OnStatusBoxButtonListener {

    /**
     * Grid with spanCount columns; its span lookup is supplied by AddArticleRecomSpanSizeLookup,
     * bound to this activity.
     */
    GridLayoutManager gridLayoutManager;

    /**
     * 4 on large screens, otherwise 3; used both for the grid and for the item width calculation
     * in onCreate.
     */
    int spanCount;

    // 预估宽度和高度
    private int itemWidth;
    /**
     * Both computed once in onCreate and applied to every cover in onCreateViewHolder.
     */
    private int itemHeight;

    private ActionClickListener clickListener = new ActionClickListener();
    /**
     * Paging offsets: localOffset for the favourites list (browse mode), remoteOffset for keyword
     * search. A non-silent SearchTask resets both to 0; onPostExecute advances them.
     */
    private int localOffset;
    private int remoteOffset;
    EditText searchInput;
    private ListView suggestionList;

    /**
     * allSuggestions collects every tag from SuggestTask results, deduplicated by name;
     * shownSuggestions is the filtered subset of at most five that the list displays. Accesses to
     * allSuggestions inside the task and filter run under lock.
     */
    private List<TagInfo> allSuggestions = new ArrayList<>();
    private List<TagInfo> shownSuggestions = new ArrayList<>();
    private SuggestionAdapter suggestionAdapter = new SuggestionAdapter();

    /**
     * startSuggest starts no new suggest task while this one has not finished.
     */
    private SuggestTask suggestTask;
    private Object lock = new Object();

    /**
     * Whether the server reported more tips for the last suggest request. A failed request sets it
     * true and an empty one sets it false; filterSuggestions reads it to decide whether to fetch
     * again.
     */
    private boolean hasMore = true;
    /**
     * Set when input changes or new tags are merged; the suggestion list is made visible only
     * while this is true.
     */
    private boolean showSuggestions = false;

    /**
     * lastQuery holds the current input, lowercased. lastSuggestQuery is the query of the most
     * recently created SuggestTask.
     */
    private String lastQuery = "";
    private String lastSuggestQuery = "";

    private RecyclerView resultList;

    private ViewDownloadStatusBox statusBox;

    /**
     * Returned to the caller on "next"; cleared by setSearchText whenever a new search starts.
     */
    ArrayList<RecomManga> selectedManga = new ArrayList<>();

    /**
     * Pages are appended here by SearchTask; only setSearchText clears it.
     */
    List<RecomManga> mangaList = new ArrayList<>();
    RecomAdapter resultAdapter = new RecomAdapter();
    SearchTask searchTask;

    private TextView selectedCountText;

    /**
     * True from SearchTask.onPreExecute until onPostExecute; footer clicks are ignored meanwhile.
     */
    boolean loading = false;
    /**
     * When true the footer shows retry and becomes clickable instead of showing a spinner.
     */
    private boolean loadFailed = false;
    /**
     * Adds one footer row after the manga items in RecomAdapter.
     */
    boolean hasNextPage = false;
    TextView emptyText;

    /**
     * Default of 6 that the intent extra "article_recom_max" can override.
     */
    private int maxSelect = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_article_recom);

        maxSelect = getIntent().getIntExtra("article_recom_max", 6);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int swidth = dm.widthPixels;
        float density = dm.density;


        spanCount = ScreenUtil.isLargeScreen(this) ? 4 : 3;

        // Screen width minus 32dp of outer padding and 12dp per gap, split across columns.
        // Example: 1080px at density 3 with 3 columns gives 1080 - 96 - 72 = 912, so each item is
        // 304px wide and 456px tall.
        itemWidth = (int) ((swidth - 32 * density - ((spanCount - 1) * 12 * density)) / spanCount);
        itemHeight = (int) (itemWidth * 1.5f);

        gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new AddArticleRecomSpanSizeLookup(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar back navigation is handled by AddArticleRecomCancelListener.
        toolbar.setNavigationOnClickListener(new AddArticleRecomCancelListener(this));

        ((ImageView) findViewById(R.id.search_button)).setOnClickListener(clickListener);

        searchInput = (EditText) findViewById(R.id.search_input);
        // Editor actions and text changes are delegated to the helper listener classes bound to
        // this activity.
        searchInput.setOnEditorActionListener(new AddArticleRecomEditorActionListener(this));
        searchInput.addTextChangedListener(new AddArticleRecomTextWatcher(this));
        searchInput.requestFocus();

        suggestionList = (ListView) findViewById(R.id.suggestion_list);
        suggestionList.setAdapter(suggestionAdapter);

        resultList = (RecyclerView) findViewById(R.id.result_list);
        resultList.setLayoutManager(gridLayoutManager);
        resultList.setAdapter(resultAdapter);
        resultList.addOnScrollListener(new AddArticleRecomScrollListener(this));


        statusBox = (ViewDownloadStatusBox) findViewById(R.id.layout_status_box);
        statusBox.setIDownloadStatusBoxBtn(this);

        LinearLayout nextBtn = (LinearLayout) findViewById(R.id.layout_next_btn);
        nextBtn.setOnClickListener(clickListener);

        selectedCountText = (TextView) findViewById(R.id.selected_num);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);

        // An empty query puts SearchTask into browse mode, so the grid first shows the user's
        // favourites.
        startSearch("", false);
    }

    /**
     * Fetches search tips for one query in the background and merges the new tags into
     * allSuggestions on the main thread, then refilters.
     */
    private class SuggestTask extends ThreadPoolTask<Void, Void, Object> {

        private String query;

        public SuggestTask(String query) {
            super();

            this.query = query;
            // Recorded at construction rather than completion, so filterSuggestions compares
            // against the latest requested prefix even while the request is in flight.
            lastSuggestQuery = query;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            MangaApi api = new MangaApi();
            return api.getSearchTips(query);
        }

        @Override
        protected void onPostExecute(Object o) {
            TagListResult r = (TagListResult) o;

            super.onPostExecute(r);
            // On failure hasMore stays true, so a later filter pass may request again.
            if (r == null || r.retCode != 0) {
                hasMore = true;
                return;
            }

            // An empty answer marks hasMore false, which stops further fetches for queries that
            // only extend this one.
            if (r.tags == null || r.tags.length == 0) {
                hasMore = false;
                return;
            }

            // Drops stale results whose query starts with a different first character than the
            // current input. For example, a task for "na" finishing after the user has typed "ko".
            if (!lastQuery.equals("") && !lastQuery.substring(0, 1).equals(query.substring(0, 1))) {
                return;
            }

            hasMore = r.hasNext;

            // Adds only tags whose name is not yet cached. If "naruto" is cached and the result
            // holds "naruto" and "nana", only "nana" is added.
            synchronized (lock) {
                boolean isChanged = false;

                for (TagInfo ti : r.tags) {
                    boolean exist = false;
                    for (TagInfo tag : allSuggestions) {
                        if (tag.name.equals(ti.name)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        allSuggestions.add(ti);
                        isChanged = true;
                        showSuggestions = true;
                    }
                }

                if (isChanged) {
                    // Refilters against the current input, passing this task's query as the
                    // comparison prefix.
                    filterSuggestions(lastQuery, query);
                }
            }
        }
    }

    /**
     * Rebuilds shownSuggestions and then decides whether to fetch more. query is the current
     * lowercased input and suggestQuery is the earlier query it is compared with. A tag matches
     * when its lowercased name, or any of its lowercased values, starts with query; matches are
     * taken in cache order.
     */
    private void filterSuggestions(String query, String suggestQuery) {
        if (!TextUtils.isEmpty(query)) {
            shownSuggestions.clear();

            if (!TextUtils.isEmpty(query)) {
                synchronized (lock) {
                    for (TagInfo tag : allSuggestions) {
                        if (tag.name.toLowerCase().startsWith(query)) {
                            shownSuggestions.add(tag);
                        } else if (tag.values != null) {
                            boolean isValue = false;

                            for (String v : tag.values) {
                                if (v.toLowerCase().startsWith(query)) {
                                    isValue = true;
                                    break;
                                }
                            }

                            if (isValue) {
                                shownSuggestions.add(tag);
                            }
                        }

                        // The five-item cap is checked after each tag, so at most five are ever
                        // shown.
                        if (shownSuggestions.size() >= 5) {
                            break;
                        }
                    }
                }
            }

            suggestionAdapter.notifyDataSetChanged();

            // Input shrank to a strict prefix, such as "nar" to "na". Fetch if the server had
            // more, or if the last request was at least as long as the new input.
            if (query.length() <= suggestQuery.length() && suggestQuery.startsWith(query) && !suggestQuery.equals(query)) {
                if (hasMore || lastSuggestQuery.length() >= query.length()) {
                    startSuggest(query);
                } else {
                    // Returning here skips the visibility update below, so the list keeps its
                    // current visibility.
                    return;
                }
            } else if (query.length() >= suggestQuery.length() && !suggestQuery.equals("") && query.startsWith(suggestQuery) && !suggestQuery.equals(query)) {
                if (hasMore || !query.startsWith(lastSuggestQuery)) {
                    startSuggest(query);
                } else {
                    return;
                }
            } else if (!query.equals(suggestQuery)) {
                // 没有匹配的建议时清空已有建议，重新请求
                if (shownSuggestions.size() == 0) {
                    synchronized (lock) {
                        allSuggestions.clear();
                    }
                }
                startSuggest(query);
            }

            // With no matches the list is hidden and the flag reset. Otherwise the list replaces
            // the result grid, but only while showSuggestions is set.
            if (shownSuggestions.size() < 1) {
                showSuggestions = false;
                suggestionList.setVisibility(View.GONE);
            } else if (showSuggestions) {

                suggestionList.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);

                suggestionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancels any running search first. Silent searches keep the paging offsets and show no
     * loading box.
     */
    final void startSearch(String query, boolean silent) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        searchTask = new SearchTask(query, silent);
        searchTask.executeOnThreadPool();
    }

    /**
     * Only one suggest request runs at a time; a newer query waits for the next input change or
     * result.
     */
    private void startSuggest(String query) {
        if (suggestTask != null && suggestTask.getStatus() != AsyncTask.Status.FINISHED) {
            //上一次还未返回，则不发起新的搜索
            return;
        }

        // Reached only when the old task has finished, so this cancel does not interrupt a live
        // request.
        if (suggestTask != null) {
            suggestTask.cancel(true);
        }

        suggestTask = new SuggestTask(query);
        suggestTask.executeOnThreadPool();
    }

    public void onInputChanged(String text) {
        // Empty input clears the visible suggestions but leaves lastQuery and the cache untouched.
        if (TextUtils.isEmpty(text)) {
            shownSuggestions.clear();
            suggestionAdapter.notifyDataSetChanged();
            return;
        }

        String query = text.toLowerCase();
        // Captures the previous input before overwriting it, so the filter can compare old and new
        // text.
        String previousQuery = lastQuery;
        lastQuery = query;
        showSuggestions = true;
        filterSuggestions(query, previousQuery);
    }

    @Override
    public void onRetry(int box) {
        // Non-silent restart with the current input: the offsets reset and the loading box is
        // shown.
        startSearch(searchInput.getText().toString(), false);
    }

    /**
     * Loads one page of results: keyword search when a query is given, the current user's
     * favourites when it is empty. Results are appended to mangaList on completion.
     */
    class SearchTask extends ThreadPoolTask<Void, Void, Object> {
        String query;
        /**
         * The page number is sent as 1; paging moves forward through remoteOffset instead.
         */
        private int page = 1;
        private boolean silent;
        private boolean browseMode = false;

        public SearchTask(String query, boolean silent) {
            this.query = query;
            this.silent = silent;

            if (!TextUtils.isEmpty(query)) {
                browseMode = false;
            } else {
                browseMode = true;
            }

            // Resetting the offsets in the constructor puts it on the main thread, before
            // doInBackground reads them.
            if (!silent) {
                localOffset = 0;
                remoteOffset = 0;
            }
        }

        @Override
        protected Object doInBackground(Void... voids) {
            if (!browseMode) {
                MangaApi api = new MangaApi();
                // Requests 36 results starting at remoteOffset.
                return api.search(query, 0, 0, "", remoteOffset, 36, false, page);
            } else {
                MangaApi api = new MangaApi();
                // Requests 36 favourites of the current user, starting at localOffset.
                return api.getUserFavorList(UserManager.getInstance().getUser().getId(), localOffset, 36);
            }
        }

        public String getQuery() {
            return query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading box appears only for non-silent loads; silent page loads rely on the
            // footer spinner.
            if (statusBox != null && !silent) {
                statusBox.showLoading();
            }

            loading = true;
        }

        @Override
        protected void onPostExecute(Object o) {
            RequestData_Search r = (RequestData_Search) o;
            super.onPostExecute(r);

            // Hidden on every completion; failures of non-silent loads show it again below.
            if (statusBox != null) {
                statusBox.hideBox();
            }

            loading = false;

            if (r != null && r.retCode == 0) {
                hasNextPage = r.hasNext;
                loadFailed = false;
                MangaInfo[] ms = r.mangas;

                if (!browseMode) {
                    // The offset advances by the page size only while more pages exist. Example:
                    // 36 results with hasNext moves the offset to 36, so the next silent request
                    // starts there.
                    remoteOffset += (hasNextPage ? ms.length : 0);
                } else {
                    localOffset += (hasNextPage ? ms.length : 0);
                }

                // Results are appended rather than replacing, so callers starting a fresh search
                // clear mangaList first.
                if (ms != null && ms.length > 0) {
                    emptyText.setVisibility(View.GONE);

                    for (MangaInfo mg : ms) {
                        mangaList.add(new RecomManga(mg.id, mg.title, mg.subtitle, mg.logoPath));
                    }

                    resultAdapter.notifyDataSetChanged();

                    resultList.setVisibility(View.VISIBLE);
                } else {
                    // The empty message depends on whether favourites or a keyword search came
                    // back empty.
                    if (browseMode) {
                        emptyText.setText(getString(R.string.tip_empty_favor));
                    } else {
                        emptyText.setText(getString(R.string.searchfail));
                    }
                    emptyText.setVisibility(View.VISIBLE);

                    resultAdapter.notifyDataSetChanged();
                }

            } else {
                // Only non-silent loads show the error box; silent failures are shown through the
                // footer.
                if (statusBox != null && !silent) {
                    statusBox.showErrorWithRetry(R.string.loadfail, R.string.tip_allowretry, 0);
                }

                // The footer shows retry until a later load succeeds.
                loadFailed = true;
            }
        }
    }

    /**
     * One listener shared by suggestion rows, the search button, the footer and the next button,
     * dispatching on the clicked view's id.
     */
    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.suggestion_item:
                    // The row index comes from the tag that SuggestionAdapter.getView sets.
                    setSearchText(ActivityAddArticleRecom.this, shownSuggestions.get((int) view.getTag()).name);
                    break;
                case R.id.search_button:
                    setSearchText(ActivityAddArticleRecom.this, searchInput.getText().toString());
                    break;
                case R.id.footer_layout_content:
                    // Retries the next page of the current query, keeping the paging offsets.
                    if (!loading && searchTask != null) {
                        startSearch(searchTask.getQuery(), true);
                    }
                    break;
                case R.id.layout_next_btn:
                    // Does nothing until at least one manga is selected; otherwise the selection
                    // is returned as a parcelable list under "article_recom".
                    if (selectedManga.size() > 0) {
                        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("article_recom", selectedManga));
                        finish();
                    }
            }
        }
    }

    /**
     * Backed directly by shownSuggestions, so callers must notify it after changing that list.
     */
    private class SuggestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownSuggestions.size();
        }

        @Override
        public Object getItem(int i) {
            return shownSuggestions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(ActivityAddArticleRecom.this).inflate(R.layout.item_sample_suggestion_tip, null);
            }

            // The inflated layout's root is used as the TextView itself.
            TextView tip = (TextView) v;
            tip.setText(shownSuggestions.get(i).name);
            // The position is stored as the tag so the shared click handler can find the tag name.
            tip.setTag(i);
            tip.setOnClickListener(clickListener);

            return v;
        }
    }

    /**
     * Applies a chosen query. Sets the text, hides the keyboard, cancels pending suggestions,
     * hides the suggestion list, clears the selection and results, then starts a non-silent
     * search.
     */
    static void setSearchText(final ActivityAddArticleRecom view, String searchText) {
        if (view.searchInput != null) {
            view.searchInput.setText(searchText);
            // Places the cursor at the end of the new text.
            view.searchInput.setSelection(searchText.length());

            if (view.searchInput != null) {
                InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focusView = view.getCurrentFocus();
                // Uses the focused view's window token when there is one, else the search input's.
                if (focusView == null) {
                    imm.hideSoftInputFromWindow(view.searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            if (view.suggestTask != null) {
                view.suggestTask.cancel(true);
            }
            view.suggestionList.setVisibility(View.GONE);

            // Selection and results are cleared because the new search resets the offsets and
            // appends into an empty list.
            view.selectedManga.clear();
            view.mangaList.clear();
            view.startSearch(searchText, false);
        }
    }

    /**
     * Grid adapter with type 1 for manga cards and type 0 for a footer row that exists only while
     * hasNextPage is true. Example: with 36 manga and more pages, the count is 37 and position 36
     * is the footer.
     */
    class RecomAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            int c = mangaList.size();

            if (hasNextPage) {
                c++;
            }

            return c;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1 && hasNextPage) return 0;
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    final MangaHolder mHolder = (MangaHolder) holder;
                    // Positions map straight onto mangaList because the footer is always last.
                    final RecomManga manga = mangaList.get(position);

                    mHolder.titleText.setText(manga.title);
                    mHolder.subtitleText.setText(manga.subtitle);

                    // An empty cover URL clears the image, so a recycled holder does not keep a
                    // previous cover.
                    if (TextUtils.isEmpty(manga.coverUrl)) {
                        mHolder.cover.setImageURI((String) null);
                    } else {
                        mHolder.cover.setImageURI(Uri.parse(manga.coverUrl));
                    }

                    // The icon reflects selectedManga membership, which relies on RecomManga's
                    // equals.
                    if (selectedManga.contains(manga)) {
                        mHolder.selectIcon.setImageResource(R.mipmap.ic_item_select);
                    } else {
                        mHolder.selectIcon.setImageResource(R.mipmap.ic_item_unselect);
                    }

                    // Tapping toggles selection; adding past maxSelect is refused with a toast
                    // naming the limit.
                    mHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!selectedManga.contains(manga)) {
                                if (selectedManga.size() < maxSelect) {
                                    mHolder.selectIcon.setImageResource(R.mipmap.ic_item_select);
                                    selectedManga.add(manga);
                                    updateSelectedCount(ActivityAddArticleRecom.this);
                                } else {
                                    Toast.makeText(ActivityAddArticleRecom.this, getString(R.string.add_article_max, maxSelect), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                mHolder.selectIcon.setImageResource(R.mipmap.ic_item_unselect);
                                selectedManga.remove(manga);
                                updateSelectedCount(ActivityAddArticleRecom.this);
                            }

                        }
                    });
                    break;
                case 0:
                    FooterHolder fHolder = (FooterHolder) holder;

                    // After a failure the footer becomes a retry button wired to the shared click
                    // listener; otherwise it shows a spinner and ignores clicks.
                    if (loadFailed) {
                        fHolder.contentLayout.setOnClickListener(clickListener);
                        fHolder.progressBar.setVisibility(View.GONE);
                        fHolder.label.setText(R.string.list_footer_retry);
                    } else {
                        fHolder.contentLayout.setOnClickListener(null);
                        fHolder.progressBar.setVisibility(View.VISIBLE);
                        fHolder.label.setText(R.string.list_footer_loading);
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    View view = getLayoutInflater().inflate(R.layout.item_add_article_recom, parent, false);
                    MangaHolder holder = new MangaHolder(view);
                    holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item_layout);
                    holder.cover = (SimpleDraweeView) view.findViewById(R.id.cover_image);
                    holder.selectIcon = (ImageView) view.findViewById(R.id.selected_icon);
                    holder.titleText = (TextView) view.findViewById(R.id.title_text);
                    holder.subtitleText = (TextView) view.findViewById(R.id.subtitle_text);

                    // Sizes each cover to the item dimensions computed in onCreate.
                    ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemHeight;
                    holder.cover.requestLayout();
                    return holder;
                case 0:
                    View footerView = getLayoutInflater().inflate(R.layout.layout_search_browse_footer, parent, false);
                    FooterHolder footerHolder = new FooterHolder(footerView);
                    footerHolder.contentLayout = (LinearLayout) footerView.findViewById(R.id.footer_layout_content);
                    footerHolder.progressBar = (ProgressBar) footerView.findViewById(R.id.footer_pb);
                    footerHolder.label = (TextView) footerView.findViewById(R.id.text);
                    return footerHolder;
            }

            // Returned for view types other than 0 and 1, which getItemViewType never produces.
            return null;
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;
        public TextView label;
        public LinearLayout contentLayout;

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class MangaHolder extends RecyclerView.ViewHolder {

        public ImageView selectIcon;
        public SimpleDraweeView cover;
        public TextView titleText;
        public TextView subtitleText;
        public RelativeLayout itemLayout;

        public MangaHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the formatted count of selected and allowed items, with its first character coloured
     * pink; the text is hidden when nothing is selected.
     */
    static void updateSelectedCount(ActivityAddArticleRecom activity) {
        if (activity.selectedManga.size() > 0) {
            activity.selectedCountText.setText(activity.getString(R.string.selected_count, activity.selectedManga.size(), activity.maxSelect));
            SpannableString ss = new SpannableString(activity.selectedCountText.getText().toString());
            ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.pink_primary));
            // The span covers characters 0 to 1 only, so only the first character of the formatted
            // text changes colour.
            ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.selectedCountText.setText(ss);

            activity.selectedCountText.setVisibility(View.VISIBLE);
        } else {
            activity.selectedCountText.setVisibility(View.GONE);
        }
    }
}
