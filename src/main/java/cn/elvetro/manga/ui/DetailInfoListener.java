package cn.elvetro.manga.ui;

import android.graphics.Bitmap;

/**
 * What the detail screen's info header reports to the screen: its buttons, the author and the
 * loaded cover.
 */
interface DetailInfoListener extends ViewDetailInfo.DetailCallback {
    void onReadClick();

    void onCommentClick();

    void onDeliverClick();

    void onFavoriteClick(boolean isFav);

    void onShareClick();

    void onAuthorClick(String author);

    void onCoverLoaded(Bitmap cover);
}
