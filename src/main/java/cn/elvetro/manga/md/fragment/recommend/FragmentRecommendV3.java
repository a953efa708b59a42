/*
 * Main recommend page variant that plugs a V3 API loader over a file cache named
 * cache_request_main_recom_3.tmp into FragmentRecommendMain and reports under the page key
 * recommend_picked. createLoader is handed the cache that createDataSource builds.
 */
package cn.elvetro.manga.md.fragment.recommend;

import android.os.Bundle;

import app.recommend.ApiRecommendV3Source;
import app.recommend.CachedRecommendSource;
import app.recommend.RecommendSource;
import cn.elvetro.manga.md.fragment.PageChangeListener;

/**
 * 推荐V3
 */
public class FragmentRecommendV3 extends FragmentRecommendMain {

    /**
     * The arguments turn on swipe to refresh and store the child index; the host is attached
     * before the arguments are set.
     */
    public static FragmentRecommendV3 newInstance(int index, PageChangeListener host) {
        Bundle arg = new Bundle();
        arg.putBoolean("swipe_to_refresh", true);
        arg.putInt("recommend_child_index", index);
        FragmentRecommendV3 fragment = new FragmentRecommendV3();
        fragment.attachHost(host);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public CachedRecommendSource createDataSource() {
        return new CachedRecommendSource(getContext(), "cache_request_main_recom_3.tmp");
    }

    @Override
    public RecommendSource createLoader(CachedRecommendSource cache) {
        return new ApiRecommendV3Source(getContext(), cache);
    }

    @Override
    public String getPageKey() {
        return "recommend_picked";
    }

}
