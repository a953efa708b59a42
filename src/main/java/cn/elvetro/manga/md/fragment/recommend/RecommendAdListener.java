/*
 * Handles one native ad requested for a fixed list index. A loaded view is recorded in adPositions
 * and inserted as a tile of id 16 through insertItemAt, and a closed view is removed together with
 * the tile above it.
 */
package cn.elvetro.manga.md.fragment.recommend;

import app.support.NativeAdManager;
import cn.elvetro.manga.md.model.discover.feed.Tile;

import com.qq.e.ads.nativ.NativeExpressADView;

class RecommendAdListener implements NativeAdManager.AdCallback {
    final FragmentRecommendV4 owner;
    final int position;

    RecommendAdListener(FragmentRecommendV4 owner, int pos) {
        this.owner = owner;
        this.position = pos;
    }

    @Override
    public void onAdLoaded(NativeExpressADView ad) {
        // The list may have changed while the ad loaded, so an index no longer in range destroys
        // the view instead.
        if (position > 0 && position <= owner.items.size() - 1) {
            owner.adPositions.put(ad, position);
            Tile tile = new Tile(16, 0, ad, 0);
            owner.insertItemAt(tile, position);
        } else {
            ad.destroy();
        }
    }

    @Override
    public void onAdClosed(NativeExpressADView ad) {
        int pos = owner.adPositions.get(ad);
        // 移除当前展示的广告
        owner.items.remove(pos);
        // 移除上面的广告位
        pos -= 1;
        // Index 0 is never removed as the tile above.
        if (pos > 0) {
            owner.items.remove(pos);
        }
        owner.adapter.notifyDataSetChanged();
        owner.adPositions.remove(ad);
    }
}
