/*
 * Hosts a unified banner ad from the ad SDK inside a FrameLayout and acts as its listener.
 * loadBanner creates, attaches and loads a new banner unless one already exists for the same app
 * and placement ids. Most callbacks only log. Closing the ad removes it from the layout.
 */
package cn.elvetro.manga.md.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class BukaGDTBannerView extends FrameLayout implements UnifiedBannerADListener {
    private String appId;
    private String posId;
    private UnifiedBannerView bannerView;

    public BukaGDTBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBanner(String appId, String posId) {
        // A repeat call with the same ids and an existing banner does nothing. A null stored id
        // never counts as a match.
        if (bannerView != null && this.appId != null && this.appId.equals(appId) && this.posId != null && this.posId.equals(posId)) {
            return;
        }

        this.appId = appId;
        this.posId = posId;
        // The cast requires the view's context to be an Activity, otherwise it throws
        // ClassCastException.
        bannerView = new UnifiedBannerView((Activity) getContext(), this.appId, this.posId, this);
        // Any earlier banner is removed first, so only the new one is shown.
        removeAllViews();
        addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bannerView.loadAD();
    }

    @Override
    public void onADClicked() {
        Log.i("BukaGDTBannerView", "onADClicked");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i("BukaGDTBannerView", "onADCloseOverlay");
    }

    @Override
    public void onADClosed() {
        Log.i("BukaGDTBannerView", "onADClosed");
        // The view is removed, but bannerView and the ids are kept. A later loadBanner with the
        // same ids therefore returns early without adding it back.
        removeAllViews();
    }

    @Override
    public void onADExposure() {
        Log.i("BukaGDTBannerView", "onADExposure");
    }

    @Override
    public void onADLeftApplication() {
        Log.i("BukaGDTBannerView", "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i("BukaGDTBannerView", "onADOpenOverlay");
    }

    @Override
    public void onADReceive() {
        Log.i("BukaGDTBannerView", "onADReceive");
    }

    @Override
    public void onNoAD(AdError adError) {
        // Logs the SDK's error code and message at error level.
        Log.e("BukaGDTBannerView", String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }
}
