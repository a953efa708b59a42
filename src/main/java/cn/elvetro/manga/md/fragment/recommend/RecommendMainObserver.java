/*
 * Passes each history record emitted by LocalRecommendSubscriber to showTopBanner on the main
 * thread; errors and completion are ignored.
 */
package cn.elvetro.manga.md.fragment.recommend;

import io.reactivex.Observer;
import cn.elvetro.manga.logic.MangaHistoryDao;

import io.reactivex.disposables.Disposable;

class RecommendMainObserver implements Observer {
    final FragmentRecommendV4 owner;

    RecommendMainObserver(FragmentRecommendV4 owner) {
        this.owner = owner;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Registered in the fragment's disposables, so onDestroy cancels a pending read.
        owner.disposables.add(d);
    }

    @Override
    public void onNext(Object o) {
        MangaHistoryDao.HistoryRecord h = (MangaHistoryDao.HistoryRecord) o;
        owner.showTopBanner(h);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
