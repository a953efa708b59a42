package cn.elvetro.manga.md.fragment.recommend;

import android.text.TextUtils;

import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;

class LocalRecommendSubscriber implements g.a.d_2<MangaHistoryDao.HistoryRecord> {
    final FragmentRecommendV4 owner;

    LocalRecommendSubscriber(FragmentRecommendV4 owner) {
        this.owner = owner;
    }

    @Override
    public void a(g.a.c_2<MangaHistoryDao.HistoryRecord> e) throws Exception {
        MangaLocalList mgr = new MangaLocalList();
        if (mgr.isAvailable(owner.getActivity())) {
            MangaHistoryDao.HistoryRecord record = mgr.getLatest();
            if (record != null) {
                owner.pendingBanner = record;
                if (!owner.hasTopBanner() || !TextUtils.equals(owner.lastTitle, record.readTime)) {
                    e.b(record);
                }
            }
        }
    }
}
