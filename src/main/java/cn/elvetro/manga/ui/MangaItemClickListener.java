package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.logic.MangaInfo;

/**
 * Opens the detail page of a related manga row.
 */
class MangaItemClickListener implements View.OnClickListener {
    final ActivityRelatedRecom activity;
    final MangaInfo manga;

    MangaItemClickListener(ActivityRelatedRecom activity, MangaInfo manga) {
        this.activity = activity;
        this.manga = manga;
    }

    @Override
    public void onClick(View v) {
        activity.openMangaDetail(manga.mid);
    }
}
