/*
 * Shows two groups of clickable search suggestions, hot keywords and hot tags, first from strings
 * cached in the default SharedPreferences and then refreshed from the server. SearchHintLoader
 * posts a request, parses the "items" array into tags and the "tags" array into thumbs, and when
 * ret is 0 writes each non-empty array back to preferences joined with "#". onViewCreated hides
 * both sections, splits the cached strings to show them, and then starts loader 0, whose result
 * reaches applyHotData through onLoadFinished and rebuilds both groups. A click on an item passes
 * the text kept in its view tag to the host activity, if that activity implements
 * SelectionCallback.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import cn.elvetro.common.widget.FlowRadioGroup;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.md.fragment.callback.SelectionCallback;
import cn.elvetro.manga.md.model.TagListResult;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearchHint extends BukaBaseSupportFragment
        implements LoaderManager.LoaderCallbacks<TagListResult>, View.OnClickListener {
    /**
     * Set only in onAttach when the activity implements SelectionCallback; while it is null,
     * clicks on items are ignored.
     */
    private SelectionCallback listener;

    private LinearLayout hotKeywordsLayout;
    private FlowRadioGroup hotKeywordsGroup;

    private LinearLayout hotTagsLayout;
    private FlowRadioGroup hotTagsGroup;

    /**
     * Keeps no earlier result: every start calls forceLoad, so the hot lists are fetched again
     * each time the loader is started, and stopping cancels a running load.
     */
    private static class SearchHintLoader extends AsyncTaskLoader {
        public SearchHintLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public TagListResult loadInBackground() {
            MangaApi api = new MangaApi();
            String request;
            // put declares JSONException, so the request string is built inside a try; on failure
            // the loader returns null and no request is sent.
            try {
                JSONObject params = new JSONObject();
                params.put("f", "func_search_hot_keyword");
                request = params.toString();
            } catch (JSONException e) {
                return null;
            }
            // A null or empty response leaves result null, so onLoadFinished passes null and
            // applyHotData changes nothing.
            String json = api.postToServer(request);
            TagListResult result = null;
            if (!TextUtils.isEmpty(json)) {
                result = new TagListResult();
                try {
                    JSONObject object = new JSONObject(json);
                    // A missing "ret" becomes -1, which keeps the caching step below from running.
                    result.retCode = BukaUtils.optInt(object, "ret", -1);
                    result.msg = BukaUtils.optString(object, "msg", "");
                    JSONArray items = BukaUtils.optJsonArray(object, "items");
                    if (items != null) {
                        int length = items.length();
                        result.tags = new String[length];
                        for (int i = 0; i < length; i++) {
                            result.tags[i] = items.getString(i);
                        }
                    }
                    // The server's "tags" array is stored in thumbs, which showHotTags renders;
                    // "items" goes to tags, which showHotKeywords renders.
                    JSONArray hotTags = BukaUtils.optJsonArray(object, "tags");
                    if (hotTags != null) {
                        int length = hotTags.length();
                        result.thumbs = new String[length];
                        for (int i = 0; i < length; i++) {
                            result.thumbs[i] = hotTags.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    // a partially parsed result is still returned
                    e.printStackTrace();
                }
            }
            // Only a response with ret 0 rewrites the cache, and an empty or missing array leaves
            // its earlier cached string in place; for example items ["a","b","c"] is stored as
            // "a#b#c" and split back into three entries in onViewCreated.
            if (result != null && result.retCode == 0) {
                String newTags;
                if (result.tags != null && result.tags.length != 0) {
                    StringBuilder builder = new StringBuilder(result.tags[0]);
                    for (int i = 1; i < result.tags.length; i++) {
                        builder.append("#").append(result.tags[i]);
                    }
                    newTags = builder.toString();
                    // getContext() here is the loader's context, the activity given in
                    // onCreateLoader; commit writes synchronously on the loader's background
                    // thread.
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putString("search_hot_keywords", newTags).commit();
                }
                if (result.thumbs != null && result.thumbs.length != 0) {
                    StringBuilder builder = new StringBuilder(result.thumbs[0]);
                    for (int i = 1; i < result.thumbs.length; i++) {
                        builder.append("#").append(result.thumbs[i]);
                    }
                    newTags = builder.toString();
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                            .putString("search_hot_tags", newTags).commit();
                }
            }
            return result;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_hint, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hotKeywordsLayout = view.findViewById(R.id.hotKeywordsLayout);
        // Both sections stay hidden until a show method gets a non-empty array.
        hotKeywordsLayout.setVisibility(View.GONE);
        hotKeywordsGroup = view.findViewById(R.id.hotKeywordsFlowRadioGroup);
        hotTagsLayout = view.findViewById(R.id.hotTagsLayout);
        hotTagsLayout.setVisibility(View.GONE);
        hotTagsGroup = view.findViewById(R.id.hotTagsFlowRadioGroup);
        String serializedKeyword = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("search_hot_keywords", "");
        // An empty cached string gives null, which showHotKeywords treats as nothing to show.
        String[] keywords = !TextUtils.isEmpty(serializedKeyword) ? serializedKeyword.split("#") : null;
        showHotKeywords(keywords);
        String serializedTag = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("search_hot_tags", "");
        String[] tags = !TextUtils.isEmpty(serializedTag) ? serializedTag.split("#") : null;
        showHotTags(tags);
        // initLoader reuses an existing loader with id 0 if one exists, and this fragment receives
        // its callbacks.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Null, empty or detached input returns early and leaves any items already shown; otherwise
     * the group is cleared and rebuilt, and each item's text is also set as its tag for onClick to
     * read.
     */
    private void showHotKeywords(String[] keywords) {
        if (keywords == null || keywords.length == 0) {
            return;
        }
        if (isDetached()) {
            return;
        }
        hotKeywordsLayout.setVisibility(View.VISIBLE);
        hotKeywordsGroup.removeAllViews();
        for (String k : keywords) {
            TextView view = (TextView) getActivity().getLayoutInflater()
                    .inflate(R.layout.simple_textview_item, hotKeywordsGroup, false);
            view.setText(k);
            view.setTag(k);
            view.setOnClickListener(this);
            hotKeywordsGroup.addView(view);
        }
    }

    /**
     * Follows the same rules as showHotKeywords, but uses the smaller item layout and the tags
     * group.
     */
    private void showHotTags(String[] tags) {
        if (tags == null || tags.length == 0) {
            return;
        }
        if (isDetached()) {
            return;
        }
        hotTagsLayout.setVisibility(View.VISIBLE);
        hotTagsGroup.removeAllViews();
        for (String t : tags) {
            TextView view = (TextView) getActivity().getLayoutInflater()
                    .inflate(R.layout.simple_textview_sm_item, hotKeywordsGroup, false);
            view.setText(t);
            view.setTag(t);
            view.setOnClickListener(this);
            hotTagsGroup.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks from views with the hotKeywordItem or hotTagItem id are forwarded; other ids
        // fall through the switch.
        switch (v.getId()) {
            case R.id.hotKeywordItem:
            case R.id.hotTagItem:
                if (listener != null) {
                    listener.onSelected((String) v.getTag());
                }
                break;
        }
    }

    @Override
    public Loader<TagListResult> onCreateLoader(int id, Bundle args) {
        // The activity context passed here is the one loadInBackground uses for preferences.
        return new SearchHintLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<TagListResult> loader, TagListResult data) {
        // data is null when the request or the response failed.
        applyHotData(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Also callable from outside with a result; a null result or a detached fragment leaves the
     * views unchanged.
     */
    public void applyHotData(TagListResult result) {
        if (result != null && !isDetached()) {
            showHotKeywords(result.tags);
            showHotTags(result.thumbs);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Uses the Activity overload of onAttach; listener stays null if the activity does not
        // implement SelectionCallback.
        super.onAttach(activity);
        if (activity instanceof SelectionCallback)
            listener = (SelectionCallback) activity;
    }
}
