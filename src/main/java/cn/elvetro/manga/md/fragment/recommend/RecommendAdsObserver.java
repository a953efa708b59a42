/*
 * Receives the batch of ads fetched by RecommendArraySubscriber and, on the main thread, inserts
 * each one as a tile of id 15 (style 0) or 18 at the slot computed from the list size captured
 * before the page. Its subscription joins the fragment's disposables, so onDestroy cancels it.
 */
package cn.elvetro.manga.md.fragment.recommend;

import cn.elvetro.manga.md.model.ad.AdInfo;

import io.reactivex.Observer;
import cn.elvetro.manga.md.model.discover.feed.Tile;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

class RecommendAdsObserver implements Observer {
    final FragmentRecommendV4 owner;
    final int position;
    private Disposable d;

    RecommendAdsObserver(FragmentRecommendV4 owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.d = d;
        owner.disposables.add(d);
    }

    @Override
    public void onNext(Object o) {
        ArrayList<AdInfo> ads = (ArrayList<AdInfo>) o;
        // A disposed subscription or a null batch inserts nothing, and ads whose slot falls
        // outside the list are skipped.
        if (d.isDisposed() || ads == null) return;
        for (AdInfo ad : ads) {
            int pos = owner.computeAdPosition(position, ad.position);
            if (pos > 0) {
                int type = ad.style == 0 ? 15 : 18;
                Tile tile = new Tile(type, 0, ad, 0);
                owner.insertItemAt(tile, pos);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
