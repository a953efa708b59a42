package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.download.activity.ActivityMangaDetail;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.ReaderConstants;

/**
 * Opens the detail of a manga recommended after reading.
 */
class RecomItemClickListener implements View.OnClickListener {
    final ViewRecomAfterRead recomView;
    final MangaInfo manga;

    RecomItemClickListener(ViewRecomAfterRead recomView, MangaInfo manga) {
        this.recomView = recomView;
        this.manga = manga;
    }

    @Override
    public void onClick(View v) {
        ActivityMangaDetail.start(recomView.getContext(), manga.mid, ReaderConstants.REFER_RECOM_AFTER_READ, "");
    }
}
