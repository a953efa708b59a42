/*
 * Shows one Discovery list whose type, taken from the fragment arguments, selects the server list,
 * the cache file and the card source. On the first view it fills the list from the cached
 * response. requestData then posts func_article_list requests for 20 items, either from the start
 * or with the last loaded manga id. onDataLoaded merges the parsed items without duplicate ids and
 * writes refreshed responses back to the cache. A scroll listener sums drag distances and calls
 * the parent's onShown or onHidden, and covers load when scrolling stops.
 */
package cn.elvetro.manga.md.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.files.CacheFiles;
import app.support2.FileUtil;
import app.support2.ScreenUtil;
import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.MangaWithUser;
import cn.elvetro.manga.md.model.MangaWithUserPage;
import cn.elvetro.manga.md.widget.MangaInfoCardView;
import cn.elvetro.manga.md.widget.ViewCallback;
import ui.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentDiscoveryRecycler extends FragmentLazyLoadRecycler{
    /**
     * Page kind, equal to the pager position in FragmentDiscovery; it indexes CACHE_FILE_NAMES and
     * is sent to the server as type.
     */
    int type;
    private int paddingTop;
    private int paddingBottom;

    /**
     * Items in display order, unique by manga.id after each merge in onDataLoaded.
     */
    protected List<MangaWithUser> articles = new ArrayList<>();

    /**
     * Raw text of the latest response, written to the cache after a successful refresh.
     */
    private String responseJson;

    /**
     * Set only when the parent is FragmentDiscovery; otherwise it stays null, and the scroll
     * listener then does nothing.
     */
    private ViewCallback parentListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take precedence over saved state, and both carry the same three keys from
        // getBundle.
        Bundle savedState = (getArguments() != null) ? getArguments() : savedInstanceState;
        if(savedState != null) {
            type = savedState.getInt("type");
            paddingTop = savedState.getInt("paddingTop");
            paddingBottom = savedState.getInt("paddingBottom");
        }

        if(getParentFragment()!=null && getParentFragment() instanceof FragmentDiscovery) {
            parentListener = (ViewCallback) getParentFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same keys as the arguments, so onCreate can read either source.
        Bundle bundle = getBundle(type, paddingTop, paddingBottom);
        outState.putAll(bundle);
    }

    public static final int DEFAULT_TYPE = 0;

    public static Bundle getBundle(int type, int paddingTop, int paddingBottom) {
        Bundle bundle = ActivityLauncher.bundleOf("type", type, "paddingTop", paddingTop);
        bundle.putInt("paddingBottom", paddingBottom);
        return bundle;
    }

    /**
     * Page parsed by the latest requestData and consumed by onDataLoaded.
     */
    private MangaWithUserPage articleList;

    @Override
    public View createEmptyView(ViewGroup parent) {
        EmptyView emptyView = new EmptyView(getActivity(), null);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setEmptyText(getEmptyText());
        emptyView.setBackgroundColor(Color.WHITE);
        // The height fills the list's inner area: a 1000 px list with 150 px top and 50 px bottom
        // padding gives 800 px.
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom()));
        return emptyView;
    }

    @Override
    protected int getDataCount() {
        return articles.size();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        int cardSource;
        // Each known type maps to its own card source value, and any other type uses a shared
        // default.
        switch (type) {
            case 0:
                cardSource = 441;
                break;
            case 1:
                cardSource = 442;
                break;
            case 2:
                cardSource = 443;
                break;
            default:
                cardSource = 44;
                break;
        }
        MangaInfoCardView cardView = new MangaInfoCardView(getActivity(), null, cardSource, "");
        return new LoadRecyclerHolder(this, cardView);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        if(holder.itemView instanceof MangaInfoCardView) {
            MangaWithUser dataSource = articles.get(position);
            ((MangaInfoCardView) holder.itemView).setDataSource(dataSource);
            // Covers load only while not scrolling; onScrollIdle loads them later.
            if(!scrolling) {
                ((MangaInfoCardView) holder.itemView).refreshCovers();
            }

        }
    }

    @Override
    protected void getItemOffsets(Rect outRect, int position) {
        // Only item 0 keeps whatever offset it already had; every other item gets none.
        if(position!=0) {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    protected void onScrollIdle() {
        // Loads covers for every card on screen, covering the ones onBindItem skipped while
        // scrolling.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof MangaInfoCardView) {
                ((MangaInfoCardView) child).refreshCovers();
            }
        }
    }

    @Override
    protected void onDataLoaded(LoadResult result, boolean refresh) {
        // Status 0 means requestData parsed a page; on failure the list is left untouched.
        if(result.status==0) {
            if(dataLoaded && refresh) {
                isVisible();
            }

            // A refresh replaces the list and stores its response as this type's cache, which
            // onViewCreated reads on a later first view.
            if(refresh) {
                if(getActivity()!=null) {
                    FileUtil.writeFile(CacheFiles.getFile(getActivity(), CacheFiles.CACHE_FILE_NAMES[type]).getAbsolutePath(), responseJson);
                }
                articles.clear();
            }

            //追加内容
            for(int i=0; i<articleList.items.size(); i++) {
                MangaWithUser articleWithInfo = articleList.items.get(i);
                boolean foundExistsArticle = false;
                // Linear search for the same manga.id; for example, with ids 5 and 7 loaded, a
                // page holding 7 and 9 adds only 9.
                for(int j=0; j<articles.size(); j++) {
                    MangaWithUser listItem = articles.get(j);
                    if (listItem.manga.id == articleWithInfo.manga.id) {
                        foundExistsArticle = true;
                        break;
                    }
                }
                if(!foundExistsArticle) {
                    articles.add(articleWithInfo);
                }
            }
        }

        dataLoaded = true;

        FileUtil.showDialogFor(getContext(), articleList);
        super.onDataLoaded(result, refresh);
    }

    public String getEmptyText() {
        return getString(R.string.empty_tips9);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when more than 86,400,000 ms (24 hours) have passed since the last request, but
        // never on the first resume, which resumeCount tracks.
        if (Math.abs(SystemClock.elapsedRealtime() - lastRefreshTime) > 24 * 60 * 60 * 1000
                && resumeCount != 0) {
            setRefreshing(true);
            loadData(true);
            lastRefreshTime = SystemClock.elapsedRealtime();
        }
        resumeCount++;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The cache is read, the scroll listener added and the progress offsets set only while
        // firstShow holds.
        if(firstShow) {
            String data = null;
            if(getActivity()!=null) {
                data = FileUtil.readTextFromPath(CacheFiles.getFile(getActivity(), CacheFiles.CACHE_FILE_NAMES[type]).getAbsolutePath());
            }

            if(!TextUtils.isEmpty(data)) {
                MangaWithUserPage cachedPage = MangaWithUserPage.parse(data);
                if(cachedPage!=null) {
                    // The cached items replace the list object itself.
                    articles = cachedPage.items;
                }
            }

            // Drag distance, 10 dp converted to pixels, that must accumulate before the parent is
            // told.
            scrollThreshold = ScreenUtil.dpToPx(10, getActivity());
            recyclerView.addOnScrollListener(new ArticleScrollListener());

            setProgressOffset(paddingTop / 2, paddingTop + getResources().getDimensionPixelSize(R.dimen.progress_bar_offset_vertical));
        }

        // With clipping off, items draw into the padding and scroll under the toolbar area instead
        // of being cut at the padding edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getPaddingRight(), paddingBottom);

        super.onViewCreated(view, savedInstanceState);
    }

    public FragmentDiscoveryRecycler() {
    }

    @Override
    protected LoadResult requestData(boolean refresh) {
        lastRefreshTime = SystemClock.elapsedRealtime();
        String response = null;
        MangaApi mangaApi = new MangaApi();
        // Load-more path: sends the last loaded item's manga id as id with a count of 20; for
        // example, a last id of 1234 is sent as id 1234.
        if (!refresh && !articles.isEmpty()) {
            UserManager userManager = UserManager.getInstance();
            String key = userManager.getUser().getUserKey();
            final int start = articles.get(articles.size() - 1).manga.id;
            final int count = 20;
            final int type = this.type;

            JSONObject postObject = new JSONObject();
            try {
                postObject.put("f", "func_article_list");
                postObject.put("userkey", key);
                postObject.put("type", type);
                postObject.put("id", start);
                postObject.put("count", count);

                response = mangaApi.postToServer(postObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UserManager userManager = UserManager.getInstance();
            String key = userManager.getUser().getUserKey();
            int start = 0;
            final int count = 20;
            final int type = this.type;

            JSONObject postObject = new JSONObject();
            try {
                postObject.put("f", "func_article_list");
                postObject.put("userkey", key);
                postObject.put("type", type);
                postObject.put("start", start);
                postObject.put("count", count);

                response = mangaApi.postToServer(postObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Kept even when null, so the cache write in onDataLoaded uses exactly what was received.
        responseJson = response;

        articleList = MangaWithUserPage.parse(responseJson);
        LoadResult result = new LoadResult();
        // A null parse gives status -1; otherwise hasMore follows hasNext.
        if (articleList != null) {
            result.status = 0;
            result.hasMore = articleList.hasNext;
        } else {
            result.status = -1;
        }
        return result;
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Elapsed-realtime milliseconds of the last request; requestData also updates it.
     */
    private long lastRefreshTime = 0;
    private int resumeCount = 0;
    private boolean dataLoaded = false;
    private int scrollThreshold;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class ArticleScrollListener extends RecyclerView.OnScrollListener {
        private int lastDy = 0;
        private int accumulatedDy;
        private boolean scrolling;
        ArticleScrollListener() {
        }
        @Override
        public void onScrollStateChanged(RecyclerView recycler, int newState) {
            // State 1 is dragging and 0 is idle; settling leaves the flag set, so a fling after a
            // drag still counts, and each new drag restarts the sum.
            if(newState == 1) {
                scrolling = true;
                accumulatedDy = 0;
            } else if(newState == 0) {
                scrolling = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(scrolling && parentListener != null) {
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                // At the very top, with the first child's top edge at 0, the button is brought
                // back and nothing is summed.
                if(firstPosition==0) {
                    View childView = recyclerView.getChildAt(0);
                    if(childView.getTop()==0) {
                        parentListener.onHidden();
                        return;
                    }
                }

                // A change of direction restarts the sum, so only a continuous run in one
                // direction counts.
                if(lastDy != 0) {
                    if(lastDy>0 && dy<0) {
                        accumulatedDy = 0;
                    } else if(lastDy<0 && dy>0) {
                        accumulatedDy = 0;
                    }
                }
                lastDy = dy;
                accumulatedDy = accumulatedDy + dy;

                // For example, with a 30 px threshold, drags of 12, 12 and 12 px sum to 36 and
                // call onShown; a reversal then restarts from zero.
                if(accumulatedDy > scrollThreshold) {
                    parentListener.onShown();
                }
                if(accumulatedDy < -scrollThreshold) {
                    parentListener.onHidden();
                }
            }
        }
    }

}
