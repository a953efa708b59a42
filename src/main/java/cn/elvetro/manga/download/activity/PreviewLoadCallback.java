/*
 * Reports chapter-order loading on the manga preview, and keeps the loaded manga info for later
 * use.
 */
package cn.elvetro.manga.download.activity;

import cn.elvetro.manga.logic.ChapterOrderLoader;
import cn.elvetro.manga.logic.MangaInfo2;

class PreviewLoadCallback implements ChapterOrderLoader.ChapterOrderListener {
    final ActivityPreviewManga preview;

    PreviewLoadCallback(ActivityPreviewManga preview) {
        this.preview = preview;
    }

    @Override
    public void onLoadStart() {
        this.preview.statusBox.showLoading();
    }

    @Override
    public void onOrderUpdate(MangaInfo2 mangaInfo2, boolean fromServer) {
    }

    @Override
    public void onOrderLoaded(MangaInfo2 mangaInfo2, boolean fromServer) {
        this.preview.statusBox.hideBox();
        if (mangaInfo2 == null || mangaInfo2.retCode != 0) {
            this.preview.statusBox.showEmptyText(this.preview.getString(R.string.empty_data_lack));
        } else {
            this.preview.mangaExtra = mangaInfo2;
        }
    }
}
