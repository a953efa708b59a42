/*
 * Abstract recommendation feed fragment that loads FeedResponse pages through a subclass-supplied
 * RecommendSource and flattens them into typed Tile rows for the base adapter. The first load
 * waits until the host reports visibility, the user hint is visible and the activity is created.
 * It then shows a cached page and starts a network reload. Paging results arrive in onDataLoaded,
 * which runs buildItems, and loadedIds keeps one item id from being added twice. Scroll offsets
 * and page-top events go to an attached PageChangeListener tagged with this fragment's childIndex.
 */
package cn.elvetro.manga.md.fragment.recommend;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.recommend.CachedRecommendSource;
import app.recommend.RecommendSource;
import app.stat.event.MainRecommendEvent;
import app.stat.event.RecommendMidEvent;
import app.support2.DocumentUtils;
import app.support2.FileUtil;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.md.fragment.FragmentDurationTracker;
import cn.elvetro.manga.md.fragment.PageChangeListener;
import cn.elvetro.manga.md.fragment.VisibilityListener;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.discover.feed.FeedCard;
import cn.elvetro.manga.md.model.discover.feed.FeedItem;
import cn.elvetro.manga.md.model.discover.feed.FeedResponse;
import cn.elvetro.manga.md.model.discover.feed.Tile;
import cn.elvetro.manga.md.model.values.EmptyValue6;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FragmentRecommendMain extends FragmentRecommendBase implements VisibilityListener {
    private PageChangeListener pageListener;
    /**
     * Read from the "recommend_child_index" argument in onCreate and sent with every page-change
     * report.
     */
    private int childIndex;
    /**
     * Network loader built by createLoader around dataSource; fetchPage reads pages through it.
     */
    private RecommendSource loader;
    /**
     * Cache source that tryLoadInitial reads so rows appear before the network answers.
     */
    private CachedRecommendSource dataSource;
    /**
     * One-shot flag set by the guide-finished event; fetchPage passes it to the next load and
     * clears it.
     */
    private boolean guideFinished = false;

    /**
     * The three flags gate tryLoadInitial: created after onActivityCreated, userVisible from the
     * visibility hint, and dataLoaded once the first load has run.
     */
    protected boolean created;
    protected boolean userVisible;
    protected boolean dataLoaded;
    /**
     * Item ids already turned into tiles; it is cleared on refresh so repeated ids from later
     * pages are skipped.
     */
    private Set<Integer> loadedIds = new HashSet<>();
    /**
     * Visibility reported by the host through onVisibilityChanged; false until the first report.
     */
    private boolean visible = false;
    /**
     * Created in onAttach; setUserVisibleHint and onVisibilityChanged check it for null because
     * they can run earlier.
     */
    private FragmentDurationTracker visibilityHelper;

    @Override
    protected void onDataLoaded(ValueHolder holder, boolean refreshed) {
        // index holds the response retCode set by fetchPage, so 0 means success; a null holder or
        // a failed code only sets loading false and redraws.
        if (holder != null && holder.index == 0 && holder.value != null) {
            // A refresh replaces the list, and clearing loadedIds lets repeated ids show again.
            if (refreshed) {
                items.clear();
                loadedIds.clear();
            }
            FeedResponse data = (FeedResponse) holder.value;
            buildItems(data, true);
            loading = true;
            // The server's batch number is stored after each good page under this preference key.
            AppPrefs.getInstance().getPrefsEditor(getContext()).putInt("main_user_recommend_page", data.batchNum).apply();
        } else {
            loading = false;
        }
        adapter.notifyDataSetChanged();
        // Runs after every result, successful or not.
        FileUtil.refreshScrollFix(recyclerView);
    }

    /**
     * Moves one run of same-typed cards into items: type 1 keeps all cards, types 2 and 3 keep the
     * largest multiple of 2 or 3, and other types keep none. For example, 5 type-2 cards keep 4, 7
     * type-3 cards keep 6, and 2 type-3 cards keep 0. The run list is always empty on return, so
     * the caller can start the next run.
     */
    private void addRecommendItems(List<FeedCard> items, List<FeedCard> imgItems, int type) {
        if (imgItems.isEmpty()) {
            return;
        }
        if (type == 1) {
            items.addAll(imgItems);
        } else if (type == 2) {
            int size = imgItems.size();
            if (size >= 2) {
                int len = size / 2 * 2;
                Collections.addAll(items, Arrays.copyOfRange(imgItems.toArray(new FeedCard[size]), 0, len));
            }
        } else if (type == 3) {
            int size = imgItems.size();
            if (size >= 3) {
                int len = size / 3 * 3;
                Collections.addAll(items, Arrays.copyOfRange(imgItems.toArray(new FeedCard[size]), 0, len));
            }
        }
        imgItems.clear();
    }

    /**
     * Turns each new feed item into tiles by item type: 1 gives a banner or card tiles, 2 gives
     * four grid cells plus a divider, 4 gives an optional header and one tile per card, 3 gives
     * grouped image cards, and 5 gives a counted card plus a divider. count is false for cached
     * data, so cached pages send no RecommendMidEvent.
     */
    private void buildItems(FeedResponse data, boolean count) {
        StringBuilder sb = new StringBuilder();
        if (data.items != null && data.items.length > 0) {
            for (int i = 0; i < data.items.length; ++i) {
                FeedItem item = data.items[i];
                // Type 5 items pass even when their id was seen before; every other repeated id is
                // skipped.
                if (!loadedIds.contains(item.id) || item.type == 5) {
                    loadedIds.add(item.id);
                    FeedCard[] cards = item.cards;
                    // The id is already recorded, so an item with no cards stays skipped on later
                    // pages.
                    if (cards == null || cards.length <= 0) {
                        continue;
                    }
                    // 获取item
                    int itemId = item.id;
                    int cardSize = cards.length;
                    if (item.type == 1) {
                        // Only the first item of the response gets the whole-item tile 13; later
                        // type 1 items use 7 for one card and 1 for several.
                        if (i == 0) {
                            items.add(new Tile(13, item.weight, item, itemId));
                        } else {
                            if (cardSize == 1) {
                                items.add(new Tile(7, item.weight, cards[0], itemId));
                            } else {
                                items.add(new Tile(1, item.weight, cards, itemId));
                            }
                        }
                    } else if (item.type == 2) {
                        // Fewer than four cards drops the item; above four, only the first four
                        // are shown, each with its cell index j.
                        if (cards.length >= 4) {
                            for (int j = 0; j < 4; ++j) {
                                items.add(new Tile(2, item.weight, item.cards[j], itemId, j));
                            }
                            items.add(new Tile(9, item.weight, null));
                        }
                    } else if (item.type == 4) {
                        if (cards.length > 0) {
                            if (item.section != null && !TextUtils.isEmpty(item.section.title)) {
                                items.add(new Tile(4, item.weight, item.section, itemId));
                            }

                            for (int j = 0; j < cardSize; ++j) {
                                items.add(new Tile(8, item.weight, item.cards[j], itemId));
                            }
                        }
                    } else if (item.type == 3) {
                        // Splits the cards into runs of equal card type and trims each run through
                        // addRecommendItems. For example, types [2,2,2,3,3,3,3] keep two type-2
                        // cards and three type-3 cards. The first call has type 0 and an empty
                        // run, so it adds nothing.
                        List<FeedCard> imgCards = new ArrayList<>(3);
                        List<FeedCard> recomStack = new ArrayList<>();
                        int lastImgType = 0;
                        for (FeedCard card : item.cards) {
                            if (card.type != lastImgType) {
                                addRecommendItems(recomStack, imgCards, lastImgType);
                            }
                            imgCards.add(card);
                            lastImgType = card.type;
                        }
                        addRecommendItems(recomStack, imgCards, lastImgType);

                        // The header tile is added only when at least one card survives trimming.
                        if (recomStack.size() > 0) {
                            if (item.section != null && !TextUtils.isEmpty(item.section.title)) {
                                items.add(new Tile(4, item.weight, item.section, itemId));
                            }
                            int lastType = 0;
                            int index = 0;
                            for (int j = 0; j < recomStack.size(); ++j) {
                                FeedCard card = recomStack.get(j);
                                // index counts a card's place within its run and resets to 0 when
                                // the type changes. If a trimmed run disappears, the runs beside
                                // it of the same type join; for types [2,2,3,2,2], index runs 0 to
                                // 3.
                                index = lastType == card.type ? index + 1 : 0;
                                switch (card.type) {
                                    case 1: {
                                        items.add(new Tile(6, item.weight, card, itemId, index));
                                        break;
                                    }
                                    case 2: {
                                        items.add(new Tile(10, item.weight, card, itemId, index));
                                        break;
                                    }
                                    case 3: {
                                        items.add(new Tile(5, item.weight, card, itemId, index));
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                lastType = card.type;
                            }
                        }
                    } else if (item.type == 5 && cards.length > 0) {
                        // The tile's count is taken from the item's priority.
                        Tile t = new Tile(14, item.weight, cards[0], itemId);
                        t.count = item.priority;
                        items.add(t);
                        items.add(new Tile(9, item.weight, null));
                        // Non-zero media ids are joined with commas for one RecommendMidEvent, for
                        // example "12,34," trimmed to "12,34".
                        if (item.cards[0].mediaId != 0) {
                            sb.append(item.cards[0].mediaId);
                            sb.append(",");
                        }
                    }
                }
            }
        }
        // Tile 12 is added when the server reports no further page.
        if (!data.hasNext) {
            items.add(new Tile(12, 0, null));
        }

        if (sb.length() > 0 && count) {
            // delete last ","
            sb.deleteCharAt(sb.length() - 1);
            new RecommendMidEvent(sb.toString()).send();
        }
    }

    @Override
    protected ValueHolder fetchPage(int directionType) {
        ValueHolder holder = new ValueHolder();
        FeedResponse response = loader.load(directionType, guideFinished);
        // The guide flag affects exactly one load.
        guideFinished = false;
        if (response != null) {
            holder.index = response.retCode;
            if (holder.index == 0) {
                holder.checked = response.hasNext;
                holder.state = 1;
                holder.value = response;
            }
        } else {
            holder = null;
        }
        return holder;
    }

    @Override
    public void scrollToTopAndReload() {
        recyclerView.scrollToPosition(0);
        recyclerView.post(() -> {
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                notifyPageChanged(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        reloadData();
    }

    @Override
    public void onResumeLoad() {
    }

    @Override
    public void attachHost(PageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Reports nothing until attachHost has supplied a listener.
     */
    private void notifyPageChanged(int page) {
        if (pageListener != null) {
            pageListener.onPageChanged(childIndex, page);
        }
    }

    @Override
    protected void onItemClicked(int viewType, int position, int itemId, int id) {
        new MainRecommendEvent(viewType, position, itemId, id, 1).send();
    }

    @Override
    protected void onItemReported(int viewType, String json, String entrance, int position, int groupId, int itemId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("group_id", groupId);
            obj.put("item_id", itemId);
        } catch (JSONException ignored) {
        }
        RecordManager.openWithReferBundle(getActivity(), viewType, json, 51, obj.toString(),
                entrance, position);
    }

    public abstract CachedRecommendSource createDataSource();

    public abstract RecommendSource createLoader(CachedRecommendSource source);

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        if (visibilityHelper != null) {
            visibilityHelper.setEnabled(visible);
        }
        tryLoadInitial();
    }

    /**
     * Returns true only on the one call that starts the first load, which needs host visibility,
     * the user hint and activity creation, with no load run yet. A good cached response (retCode
     * 0) fills the list at once without stats, then reloadData fetches fresh data. For example, a
     * hint of true before onActivityCreated returns false, and the load starts from
     * onActivityCreated.
     */
    public boolean tryLoadInitial() {
        if (!this.visible || !userVisible || !this.created || dataLoaded) {
            return false;
        }
        if (!dataLoaded) {
            FeedResponse cached = dataSource.load(0, false);
            if (cached != null && cached.retCode == 0) {
                // use cache first
                items.clear();
                loadedIds.clear();
                buildItems(cached, false);
                adapter.notifyDataSetChanged();
                FileUtil.refreshScrollFix(recyclerView);
            }
        }
        reloadData();
        // Set after reloadData is started, so later visibility changes return early.
        dataLoaded = true;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        tryLoadInitial();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        visibilityHelper = new FragmentDurationTracker(this, getPageKey());
        visibilityHelper.setEnabled(visible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = createDataSource();
        loader = createLoader(dataSource);

        // childIndex stays 0 when no arguments are given.
        Bundle bundle = getArguments();
        if (bundle != null) {
            childIndex = bundle.getInt("recommend_child_index", 0);
        }
    }

    public abstract String getPageKey();

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView.removeOnScrollListener(scrollListener4);
    }

    @Override
    public void onPause() {
        // Relies on the tracker created in onAttach.
        super.onPause();
        visibilityHelper.reportIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        visibilityHelper.startIfVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserGuideFinishedEvent(EmptyValue6 event) {
        guideFinished = true;
        reloadData();
    }

    /**
     * Shared listener instance, so onDestroy removes the same object that onViewCreated added.
     */
    private ScrollPositionListener scrollListener4 = new ScrollPositionListener();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        int offset = getResources().getDimensionPixelOffset(2131165479)
                + DocumentUtils.getStatusBarHeight(context);
        int start = offset + swipeRefresh.getProgressViewStartOffset();
        int end = start + swipeRefresh.getProgressViewEndOffset();
        swipeRefresh.setProgressViewOffset(false, start, end);
        recyclerView.addOnScrollListener(scrollListener4);
    }

    /**
     * The same scroll-to-top and page-0 check as scrollToTopAndReload, without starting a reload.
     */
    public void jumpToTop() {
        recyclerView.scrollToPosition(0);
        recyclerView.post(() -> {
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                notifyPageChanged(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (visibilityHelper != null) {
            visibilityHelper.onVisibilityChanged(isVisibleToUser);
        }
        if (recyclerView != null) {
            // shift and restore the translation to make the list redraw
            float y = recyclerView.getTranslationY();
            // Moving the list by one pixel and straight back forces it to redraw with no visible
            // shift.
            recyclerView.setTranslationY(y + 1);
            recyclerView.setTranslationY(y);
        }
        userVisible = isVisibleToUser;
        tryLoadInitial();
    }

    /**
     * Reports how far the first row has scrolled above the list top, or Integer.MAX_VALUE once
     * that row is off screen. For example, a first row at top -120 reports 120. A report is sent
     * only when the value changes.
     */
    private class ScrollPositionListener extends RecyclerView.OnScrollListener {

        private View firstView;
        private int lastOffset;
        private int offset;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                firstView = layoutManager.findViewByPosition(0);
                if (firstView != null) {
                    // The first row's top is zero or negative while it is shown, so negating it
                    // gives a scroll distance of zero or more.
                    offset = -firstView.getTop();
                } else {
                    offset = Integer.MAX_VALUE;
                }
            } else {
                offset = Integer.MAX_VALUE;
            }
            if (offset != lastOffset) {
                lastOffset = offset;
                notifyPageChanged(lastOffset);
            }
        }
    }

}
