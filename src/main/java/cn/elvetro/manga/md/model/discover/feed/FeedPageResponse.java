/*
 * Holds one page of feed cards with paging fields, over BaseResponse.
 */
package cn.elvetro.manga.md.model.discover.feed;

import cn.elvetro.manga.logic.BaseResponse;

public class FeedPageResponse extends BaseResponse {
    public boolean hasNext;
    public int total;
    public int batchNum;
    public FeedCard[] cards;
}
