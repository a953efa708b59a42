package cn.elvetro.manga.md.fragment.recommend;

import cn.elvetro.manga.md.model.AdModel;
import cn.elvetro.manga.md.model.discover.feed.Tile;

import g.a.h.b_2;

import java.util.ArrayList;

class RecommendAdsObserver implements g.a.e_2 {
    final FragmentRecommendV4 owner;
    final int position;
    private b_2 d;

    RecommendAdsObserver(FragmentRecommendV4 owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void d(b_2 d) {
        this.d = d;
        owner.disposables.b(d);
    }

    /**
     * A disposed subscription or a null list inserts nothing. Slots are counted from the offset
     * this page started at.
     */
    @Override
    public void b(Object o) {
        ArrayList<AdModel.AdInfo> ads = (ArrayList<AdModel.AdInfo>) o;
        if (d.c() || ads == null) return;
        for (AdModel.AdInfo ad : ads) {
            int pos = owner.computeAdPosition(position, ad.position);
            if (pos > 0) {
                int type = ad.style == 0 ? 15 : 18;
                Tile tile = new Tile(type, 0, ad, 0);
                owner.insertItemAt(tile, pos);
            }
        }
    }

    @Override
    public void a(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
