/*
 * Shared contract of the recommendation sources: load a feed page for a position, where 0 is the
 * first page, optionally as a refresh.
 */
package app.recommend;

import cn.elvetro.manga.md.model.discover.feed.FeedResponse;

public interface RecommendSource {
    FeedResponse load(int position, boolean isRefresh);
}
