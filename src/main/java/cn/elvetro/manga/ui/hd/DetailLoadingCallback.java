/*
 * Turns a retry from the loading box into a new detail fetch on the detail screen, whatever the
 * retry code is.
 */
package cn.elvetro.manga.ui.hd;

class DetailLoadingCallback implements HDViewLoadingBox.LoadingBoxListener {
    final HDActivityMangaDetail detail;

    DetailLoadingCallback(HDActivityMangaDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onRetry(int code) {
        this.detail.fetchDetail();
    }
}
