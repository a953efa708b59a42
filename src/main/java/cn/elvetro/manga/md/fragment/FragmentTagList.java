/*
 * Shows the manga cards linked to one tag, fetched from the server 20 at a time, with no
 * duplicates. requestData posts the query and parses the reply into the pageData field, then
 * returns only a status and a has-more flag. onDataLoaded reads that same pageData afterwards and
 * appends the cards whose manga id is not yet in tags. So the two calls share state and have to
 * run in that order. Cover images are refreshed while binding only when the list is not scrolling,
 * and onScrollIdle refreshes the visible cards once scrolling stops.
 */
package cn.elvetro.manga.md.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.md.widget.MangaInfoCardView;
import cn.elvetro.manga.md.model.MangaWithUser;
import cn.elvetro.manga.md.model.MangaWithUserPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentTagList extends FragmentLazyLoadRecycler {

    protected List<MangaWithUser> tags = new ArrayList<>();
    /**
     * Written by requestData and read by the onDataLoaded that follows; it is null after a failed
     * parse, but then the status is -1 and it is not read.
     */
    private MangaWithUserPage pageData;

    private String tagName;

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected void onDataLoaded(LoadResult result, boolean isRefresh) {
        if (result.status == 0) {
            // On a refresh the list is emptied first, so the page fetched from start 0 replaces
            // the old cards.
            if (isRefresh) {
                tags.clear();
            }
            for (int j = 0; j < pageData.items.size(); j++) {
                MangaWithUser n = pageData.items.get(j);

                // skip items whose manga is already in the list
                boolean isNew = false;
                // Linear scan per incoming card. Example: tags holds ids 5 and 7 and the page
                // brings 7 and 9, so only 9 is appended.
                for (int i = 0; i < tags.size(); i++) {
                    MangaWithUser m = tags.get(i);
                    if (m.manga.id == n.manga.id) {
                        isNew = true;
                        break;
                    }
                }
                if (isNew == false) {
                    tags.add(n);
                }
            }
        }
        // Called on failure as well, so the base class always sees the result.
        super.onDataLoaded(result, isRefresh);
    }

    @Override
    protected LoadResult requestData(boolean isRefresh) {
        MangaApi mangaApi = new MangaApi();
        String tag = tagName;
        // The next page starts at the number of cards kept. Example: 40 distinct cards loaded
        // gives start 40; skipped duplicates are not counted.
        int start = isRefresh ? 0 : getDataCount();
        String resp = null;
        try {
            JSONObject object = new JSONObject();
            object.put("f", "func_article_tag_items");
            object.put("tag", tag);
            object.put("start", start);
            object.put("count", 20);
            resp = mangaApi.postToServer(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        MangaWithUserPage userPage = MangaWithUserPage.parse(resp);
        pageData = userPage;
        LoadResult result = new LoadResult();
        if (userPage != null) {
            result.status = 0;
            result.hasMore = userPage.hasNext;
        } else {
            result.status = -1;
        }
        return result;
    }


    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {


        MangaInfoCardView cardView = (MangaInfoCardView) holder.itemView;
        cardView.setDataSource(tags.get(position));
        // scrolling comes from the base class; covers skipped here are loaded by onScrollIdle.
        if (!scrolling) {
            cardView.refreshCovers();
        }
    }

    @Override
    protected int getDataCount() {
        return tags.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {

        // Each card is given the tag name as well as its data.
        MangaInfoCardView view = new MangaInfoCardView(getActivity(), null, 45, tagName);
        return new LoadRecyclerHolder(this, view);
    }

    @Override
    protected void getItemOffsets(Rect rect, int position) {
        rect.set(0, 0, 0, 0);
    }

    @Override
    protected void onScrollIdle() {
        // Only children that are MangaInfoCardView get their covers refreshed; any other child is
        // skipped.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof MangaInfoCardView) {
                MangaInfoCardView item = (MangaInfoCardView) child;
                item.refreshCovers();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Arguments come first; saved state is used only when there are no arguments, and it holds
        // the tag under the same key.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = savedInstanceState;
        }

        if (bundle != null) {
            tagName = bundle.getString("tag");
        }

        setShowBackground(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        String tag = tagName;
        Bundle b = new Bundle();
        // Saved under "tag", the key onCreate reads back from saved state.
        b.putString("tag", tag);
        outState.putAll(b);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int top = (int) getResources().getDimension(2131165488);
        recyclerView.setPadding(0, top, 0, 0);
        // Turning off padding clipping lets cards scroll up through the top padding instead of
        // being cut off at it.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);

        recyclerView.setBackgroundResource(2131099691);
    }
}
