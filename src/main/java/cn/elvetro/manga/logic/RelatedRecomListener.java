package cn.elvetro.manga.logic;

import android.graphics.Bitmap;

/**
 * The screen a RelatedRecomLoader reports to, on the UI thread.
 */
public interface RelatedRecomListener {
    void onRelatedLoaded(RelatedResult result);

    void onMessage(String msg);

    void hideLoading();

    void onAppLogoLoaded(int appId, Bitmap bitmap);
}
