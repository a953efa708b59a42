package cn.elvetro.manga.md.fragment.recommend;

import cn.elvetro.manga.logic.MangaHistoryDao;

import g.a.h.b_2;

class RecommendMainObserver implements g.a.e_2 {
    final FragmentRecommendV4 owner;

    RecommendMainObserver(FragmentRecommendV4 owner) {
        this.owner = owner;
    }

    @Override
    public void d(b_2 d) {
        owner.disposables.b(d);
    }

    /**
     * Each emitted history record replaces or adds the top banner.
     */
    @Override
    public void b(Object o) {
        MangaHistoryDao.HistoryRecord h = (MangaHistoryDao.HistoryRecord) o;
        owner.showTopBanner(h);
    }

    @Override
    public void a(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
