/*
 * Fetches ads through NativeAdManager for the given request type and JSON array of ad ids when
 * subscribed, emitting the result once.
 */
package cn.elvetro.manga.md.fragment.recommend;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import app.support.NativeAdManager;

import org.json.JSONArray;

public final class RecommendArraySubscriber implements ObservableOnSubscribe {

    public final int requestType;

    public final JSONArray params;

    public RecommendArraySubscriber(int requestType, JSONArray params) {
        this.requestType = requestType;
        this.params = params;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        final int requestType = this.requestType;

        JSONArray params = this.params;
        // The result is emitted as it comes; RecommendAdsObserver casts it to a list of AdInfo.
        emitter.onNext(NativeAdManager.getInstance().fetchAds(requestType, 0, params));

    }
}
