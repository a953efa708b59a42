/*
 * Requests one native express ad of a given size and shows it as the only child of this
 * FrameLayout. loadAd records the size and ids and starts an asynchronous load, unless the same
 * request was already made. onADLoaded destroys any previous ad view, renders the new one and
 * swaps it in. The remaining callbacks only log.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class BukaGDTNativeAdView extends FrameLayout implements NativeExpressAD.NativeExpressADListener {
    private NativeExpressAD nativeAd;
    private NativeExpressADView adView;
    private String appId;
    private String posId;
    private int adWidth;
    private int adHeight;

    public BukaGDTNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(int width, int height, String appId, String posId) {
        // A request counts as a repeat only when the width, height and both ids all match and a
        // loader exists. Null stored ids never match.
        if (nativeAd != null && adWidth == width && adHeight == height && this.appId != null
                && this.appId.equals(appId) && this.posId != null && this.posId.equals(posId)) {
            return;
        }
        adWidth = width;
        adHeight = height;
        this.appId = appId;
        this.posId = posId;
        // Each new request builds a fresh loader with this view as its listener.
        nativeAd = new NativeExpressAD(getContext(), new ADSize(adWidth, adHeight),
                appId, posId, this);
        // Asks for a single ad. The result arrives in onADLoaded or onNoAD.
        nativeAd.loadAD(1);
    }

    @Override
    public void onNoAD(AdError error) {
        // The format string uses the default locale for the code and message.
        Log.i("AD_DEMO", String.format("onADError, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        // The previous ad view is destroyed before its field is overwritten, because this class
        // keeps no other reference to it.
        if (adView != null) {
            adView.destroy();
        }
        // Only the first ad is used, which matches the count of one requested above. An empty list
        // would throw IndexOutOfBoundsException.
        adView = ads.get(0);
        adView.render();
        // Clears the old ad view so the new one is the only child.
        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }
        adView.getWidth();
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        // Render results are only logged. The ad view is added whether or not rendering succeeds.
        Log.i("BukaGDTNativeAdView", "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i("BukaGDTNativeAdView", "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i("BukaGDTNativeAdView", "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i("BukaGDTNativeAdView", "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i("BukaGDTNativeAdView", "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i("BukaGDTNativeAdView", "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i("BukaGDTNativeAdView", "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i("BukaGDTNativeAdView", "onADCloseOverlay");
    }
}
