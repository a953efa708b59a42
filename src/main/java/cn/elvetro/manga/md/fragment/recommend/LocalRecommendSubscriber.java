/*
 * Reads the latest local history record when subscribed, on the IO thread chosen in
 * FragmentRecommendV4.onResume, and emits it for the banner. A non-null record is stored in
 * pendingBanner so a later redraw can show it, but it is emitted only when no banner is shown or
 * its readTime differs from lastTitle.
 */
package cn.elvetro.manga.md.fragment.recommend;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import android.text.TextUtils;

import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;

class LocalRecommendSubscriber implements ObservableOnSubscribe<MangaHistoryDao.HistoryRecord> {
    final FragmentRecommendV4 owner;

    LocalRecommendSubscriber(FragmentRecommendV4 owner) {
        this.owner = owner;
    }

    @Override
    public void subscribe(ObservableEmitter<MangaHistoryDao.HistoryRecord> e) throws Exception {
        MangaLocalList mgr = new MangaLocalList();
        if (mgr.isAvailable(owner.getActivity())) {
            MangaHistoryDao.HistoryRecord record = mgr.getLatest();
            if (record != null) {
                owner.pendingBanner = record;
                if (!owner.hasTopBanner() || !TextUtils.equals(owner.lastTitle, record.readTime)) {
                    e.onNext(record);
                }
            }
        }
    }
}
