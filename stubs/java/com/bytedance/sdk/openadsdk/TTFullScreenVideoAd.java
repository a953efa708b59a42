// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): there is never an ad to show, every load ends in onError with a no-fill code.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

// Never created here: no ad is ever loaded.
public interface TTFullScreenVideoAd {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
