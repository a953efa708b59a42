/*
 * Main recommend page that mixes ads, a top banner for the latest local reading record and
 * impression stats into the inherited tile list. After each page, onDataLoaded inserts ad tiles at
 * slots counted from the list size before the page: inline ads at once, native ads when
 * RecommendAdListener is called back, and batched ads through RecommendArraySubscriber and
 * RecommendAdsObserver on an IO thread. onResume reads the latest history record through
 * LocalRecommendSubscriber and RecommendMainObserver to refresh the banner at index 1. Card and ad
 * impressions are reported once per tile when scrolling stops, and onDestroy destroys loaded ad
 * views and disposes pending subscriptions.
 */
package cn.elvetro.manga.md.fragment.recommend;

import cn.elvetro.manga.md.model.ad.AdInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recommend.ApiRecommendSource;
import app.recommend.CachedRecommendSource;
import app.recommend.RecommendSource;
import app.stat.event.MainRecommendShowEvent;
import app.support.NativeAdManager;
import app.support2.FileUtil;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.md.fragment.PageChangeListener;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.md.model.discover.feed.FeedCard;
import cn.elvetro.manga.md.model.discover.feed.FeedResponse;
import cn.elvetro.manga.md.model.discover.feed.Tile;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

/**
 * 推荐V4
 */
public class FragmentRecommendV4 extends FragmentRecommendMain {
    public static final int DEFAULT_KEY = 0;
    /**
     * Collects the subscriptions of the observers in this package; disposed in onDestroy so late
     * results are dropped.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Highest last-visible index handled when scrolling stopped; reset to 0 on redraw.
     */
    private int lastVisiblePosition;
    private ScrollListener scrollListener5;

    /**
     * Latest record seen by LocalRecommendSubscriber, written on its IO thread and shown again on
     * each redraw.
     */
    MangaHistoryDao.HistoryRecord pendingBanner;
    /**
     * readTime of the banner on screen, compared so an unchanged record is not emitted again.
     */
    String lastTitle;

    /**
     * 插入广告
     *
     * @param tile 广告
     * @param pos  位置
     */
    synchronized final void insertItemAt(Tile tile, int pos) {
        // pos must lie in 1..size-1, otherwise nothing happens. Each ad comes with a separator
        // tile of id 9: if the tile at pos is already id 9, the result reads separator, ad, old
        // separator; otherwise ad, separator, old tile. The method is synchronized on the
        // fragment.
        if (pos >= 1 && pos < items.size()) {
            Tile last = items.get(pos);
            if (last != null && last.id == 9) {
                items.add(pos, tile);
                items.add(pos, new Tile(9, 0, null));
            } else {
                items.add(pos, new Tile(9, 0, null));
                items.add(pos, tile);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 插入本地最新记录
     *
     * @param record 最新记录
     */
    final void showTopBanner(MangaHistoryDao.HistoryRecord record) {
        // Nothing is shown on an empty list, for a null record, or for a record whose chapter id
        // is 0.
        if (items.size() == 0 || record == null || record.chapterId == 0) return;
        lastTitle = record.readTime;
        Tile banner = new Tile(17, 0, record, 0);
        // An existing banner is replaced at index 1; otherwise banner and separator are inserted
        // so they end up at indices 1 and 2.
        if (hasTopBanner()) {
            items.remove(1);
            items.add(1, banner);
            adapter.notifyItemChanged(1);
        } else {
            items.add(1, new Tile(9, 0, null));
            items.add(1, banner);
            adapter.notifyDataSetChanged();
        }
    }

    // 检查位置是否正确，返回当前应存放广告的真正位置
    final int computeAdPosition(int offset, int pos) {
        if (pos <= 0) {
            return -1;
        }
        // Maps a 1-based ad slot to a list index, assuming tiles and separators alternate from
        // offset: offset 10 with slot 1 gives 9, offset 0 with slot 3 gives 3, and offset 0 with
        // slot 1 gives -1. Slots of 0 or below, or indices past the last item, give -1.
        pos = offset + (pos - 1) * 2 - 1;
        if (pos > items.size() - 1) {
            return -1;
        }
        return pos;
    }

    private void destroyAds() {
        // Destroys every loaded native ad view and empties the map through the iterator, which
        // avoids a ConcurrentModificationException.
        for (Iterator<Map.Entry<NativeExpressADView, Integer>> it = adPositions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<NativeExpressADView, Integer> entry = it.next();
            entry.getKey().destroy();
            it.remove();
        }
    }

    // 检查是否有置顶数据
    final boolean hasTopBanner() {
        // A banner is a tile of id 17 at index 1.
        return items.size() > 1 && items.get(1) != null && items.get(1).id == 17;
    }

    public static FragmentRecommendV4 newInstance(int index, PageChangeListener host) {
        Bundle arg = new Bundle();
        arg.putBoolean("swipe_to_refresh", true);
        arg.putInt("recommend_child_index", index);
        FragmentRecommendV4 fragment = new FragmentRecommendV4();
        fragment.attachHost(host);
        fragment.setArguments(arg);
        return fragment;
    }

    private void reportVisibleItems(int startPos, int endPos) {
        // endPos is exclusive, and the whole call is skipped if it exceeds the list size. The
        // selected flag makes each tile report only once.
        if (endPos <= items.size()) {
            for (int i = startPos; i < endPos; i++) {
                Tile tile = items.get(i);
                // Card tiles (id 14) send 0 as the first event argument with the card id; ad tiles
                // (id 15 or 18) send 1 with the ad id.
                if (tile.id == 14 && !tile.selected) {
                    tile.selected = true;
                    FeedCard cardInfo = (FeedCard) tile.payload;
                    int cardJob = tile.extra;
                    int cardCat = cardInfo.id;
                    // The position counts tile and separator pairs: index 1 gives 2 and index 3
                    // gives 3, and a banner at the top lowers it by one.
                    int posInList = (i + 1) / 2 + 1;
                    if (hasTopBanner()) {
                        --posInList;
                    }
                    new MainRecommendShowEvent(0, cardJob, cardCat, posInList).send();
                }
                if ((tile.id == 15 || tile.id == 18) && !tile.selected) {
                    tile.selected = true;
                    AdInfo adInfo = (AdInfo) tile.payload;
                    int cardJob = tile.extra;
                    int cardCat = adInfo.id;
                    int posInList = (i + 1) / 2 + 1;
                    if (hasTopBanner()) {
                        --posInList;
                    }
                    new MainRecommendShowEvent(1, cardJob, cardCat, posInList).send();
                }
            }
        }
    }

    private void reportLastVisible() {
        if (recyclerView != null && items.size() > 0) {
            // The layout manager is cast to LinearLayoutManager, so any other manager makes this
            // throw.
            LinearLayoutManager mgr = (LinearLayoutManager) recyclerView.getLayoutManager();
            int last = mgr.findLastVisibleItemPosition();
            reportVisibleItems(0, last);
        }
    }

    // 数据已返回
    @Override
    protected void onDataLoaded(ValueHolder vr, boolean redraw) {
        // List size before this page is added, used as the base for this page's ad slots; a redraw
        // with ads resets it to 0.
        int posOffset = items.size();
        super.onDataLoaded(vr, redraw);
        if (vr != null && vr.index == 0 && vr.value != null) {
            if (redraw) {
                lastVisiblePosition = 0;
                // Re-adds the banner from the last record read through onResume.
                showTopBanner(pendingBanner);
            }
            FeedResponse resp = (FeedResponse) vr.value;

            if (resp.ads != null && resp.ads.length > 0) {
                if (redraw) {
                    // Native ad views from the previous list are destroyed before the new slots
                    // are filled.
                    destroyAds();
                    posOffset = 0;
                }
                JSONArray inlineArr = new JSONArray();
                for (int i = 0; i < resp.ads.length; i++) {
                    AdInfo ad = resp.ads[i];
                    int pos = computeAdPosition(posOffset, ad.position);
                    // Type 0 ads become tiles at once, style 0 as id 15 and others as id 18; type
                    // 1 ads are loaded as native ads and inserted in RecommendAdListener; types
                    // 1000 to 2000 are only collected by id. Types 0 and 1 are skipped when their
                    // slot is not valid.
                    if (ad.type == 0 && pos > 0) {
                        int type = ad.style == 0 ? 15 : 18;
                        insertItemAt(new Tile(type, 0, ad, 0), pos);
                    } else if (ad.type == 1 && pos > 0) {
                        NativeAdManager.getInstance().loadAd(ad.sourceAdId, 1, getActivity(),
                                new RecommendAdListener(this, pos));
                    } else if (ad.type >= 1000 && ad.type <= 2000) {
                        inlineArr.put(ad.id);
                    }
                }
                if (inlineArr.length() >= 1) {
                    // Collected ids are fetched in one call on an IO thread, and
                    // RecommendAdsObserver inserts the results on the main thread using the same
                    // posOffset.
                    Observable.create(new RecommendArraySubscriber(DEFAULT_KEY, inlineArr))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new RecommendAdsObserver(this, posOffset));
                }
            }
            FileUtil.refreshScrollFix(recyclerView);
            if (redraw) {
                // After a redraw the tiles already on screen are reported, as no scroll event has
                // covered them yet.
                reportLastVisible();
            }
        }
    }

    @Override
    public CachedRecommendSource createDataSource() {
        return new CachedRecommendSource(getContext(), "cache_request_main_recom_2.tmp");
    }

    @Override
    public RecommendSource createLoader(CachedRecommendSource cache) {
        return new ApiRecommendSource(getContext(), cache);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (recyclerView != null) {
            scrollListener5 = new ScrollListener();
            recyclerView.addOnScrollListener(scrollListener5);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing keeps pending ad and banner results from touching the list after destroy.
        destroyAds();
        disposables.dispose();
        recyclerView.removeOnScrollListener(scrollListener5);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the list is empty, since showTopBanner would ignore the record anyway.
        if (items == null || items.size() == 0) return;
        Observable.create(new LocalRecommendSubscriber(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RecommendMainObserver(this));
    }

    @Override
    public String getPageKey() {
        return "recommend_main";
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    LinearLayoutManager mgr = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int last = mgr.findLastVisibleItemPosition();
                    // Only the range newly revealed by scrolling down is reported; scrolling up
                    // just lowers lastVisiblePosition, and tiles seen before stay marked as
                    // selected.
                    if (last > lastVisiblePosition) {
                        reportVisibleItems(lastVisiblePosition, last);
                    }
                    lastVisiblePosition = last;
                    break;
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    }
}
